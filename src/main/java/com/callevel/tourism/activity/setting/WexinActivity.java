/*
 * Shows the social-account binding screen with a back button and an account row. Tapping the row
 * opens an unbind confirmation dialog while canUnbind is true. Both dialog buttons only dismiss
 * it, and the BaseNetActivity callbacks are empty, so this screen sends no requests.
 */
package com.callevel.tourism.activity.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;

import org.json.JSONObject;

public class WexinActivity extends BaseNetActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton, wxIcon;
    private RelativeLayout accountLayout;
    private AlertDialog unbindDialog;
    /**
     * Never changed in this class, so the dialog always opens; setting it to false would make taps
     * on the account row do nothing.
     */
    private boolean canUnbind = true;//是否可以解绑微信


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wexin);
        initViews();
        bindListeners();
        initUnbindDialog();
    }

    /**
     * Built once in onCreate and reused; both buttons route their clicks through onClick.
     */
    private void initUnbindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_wx_unbind, null);
        TextView noTextView = (TextView) dialogView.findViewById(R.id.dwx_etdis);
        TextView okTextView = (TextView) dialogView.findViewById(R.id.dwx_affirm);
        noTextView.setOnClickListener(this);
        okTextView.setOnClickListener(this);
        builder.setView(dialogView);
        unbindDialog = builder.create();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("社交账号绑定");
        backButton = (ImageView) findViewById(R.id.ivBack);
        accountLayout = (RelativeLayout) findViewById(R.id.wx_rl_account);
        wxIcon = (ImageView) findViewById(R.id.wx_icon);

    }

    private void bindListeners(){
        backButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
    }

    /**
     * No request is sent from this screen, so these callbacks have nothing to handle.
     */
    @Override
    protected void onRequestSuccess(JSONObject response, int requestId, boolean cached) {

    }

    @Override
    protected void onRequestFailure(String errorMsg, int requestId) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.wx_rl_account:
                if (canUnbind){
                    unbindDialog.show();
                }
                break;
            case R.id.dwx_etdis:
                unbindDialog.dismiss();
                break;
            // Confirming only closes the dialog; no unbind request is made here.
            case R.id.dwx_affirm:
                unbindDialog.dismiss();
                break;
        }
    }
}

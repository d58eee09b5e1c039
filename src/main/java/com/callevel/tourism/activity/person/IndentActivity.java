/*
 * Order screen with three text tabs (paid, unpaid, expired) above one container,
 * R.id.indent_frame. Every click goes to onClick: the back arrow finishes the activity, and each
 * tab sets tabIndex, swaps in its fragment with switchFragment and recolors the tabs through
 * updateTabColors. Fragments are hidden and shown rather than replaced, so each keeps its state
 * once it has been added.
 */
package com.callevel.tourism.activity.person;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.fragment.ExpiredOrderFragment;
import com.callevel.tourism.fragment.PaidOrderFragment;
import com.callevel.tourism.fragment.UnpaidFragment;

import org.json.JSONObject;

/**
 * 个人中心订单Activity
 */
public class IndentActivity extends BaseNetActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView paidTab;
    private TextView unpaidTab;
    private TextView expiredTab;
    /**
     * The fragment now visible; the next switch hides it and then points it at the target.
     */
    private Fragment currentFragment;
    /**
     * 0 is paid, 1 is unpaid and 2 is expired; updateTabColors reads it, so it must be set before
     * that call.
     */
    private int tabIndex = 0;
    private Fragment expiredFragment;
    private Fragment unpaidFragment;
    private Fragment paidFragment;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.indent_ivBack);
        paidTab = (TextView) findViewById(R.id.indent_tvPaid);
        unpaidTab = (TextView) findViewById(R.id.indent_tvUnpaid);
        expiredTab = (TextView) findViewById(R.id.indent_tvExpired);
        expiredFragment = new ExpiredOrderFragment();
        unpaidFragment = new UnpaidFragment();
        paidFragment = new PaidOrderFragment();
        currentFragment = paidFragment;
        // The paid list is shown first; the other two are added the first time their tab is
        // selected.
        getSupportFragmentManager().beginTransaction().add(R.id.indent_frame, paidFragment).commit();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        paidTab.setOnClickListener(this);
        unpaidTab.setOnClickListener(this);
        expiredTab.setOnClickListener(this);
    }

    @Override
    protected void onRequestFailure(String error, int what) {

    }

    @Override
    protected void onRequestSuccess(JSONObject response, int what, boolean fromCache) {

    }

    /**
     * Hides whatever currentFragment holds. The target is added on its first visit and shown on
     * later visits, then recorded as current.
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            ft.hide(currentFragment).add(R.id.indent_frame, to).commit();

        } else {
            ft.hide(currentFragment).show(to).commit();
        }
        currentFragment = to;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indent_ivBack:
                finish();
                break;
            case R.id.indent_tvPaid:
                tabIndex = 0;
                switchFragment(currentFragment, paidFragment);
                updateTabColors();
                break;
            case R.id.indent_tvUnpaid:
                tabIndex = 1;
                switchFragment(currentFragment, unpaidFragment);
                updateTabColors();
                break;
            case R.id.indent_tvExpired:
                tabIndex = 2;
                switchFragment(currentFragment, expiredFragment);
                updateTabColors();
                break;
        }
    }

    /**
     * The selected tab gets #d9d9d9 text and the other two get white; any other tabIndex value
     * leaves the colors unchanged.
     */
    private void updateTabColors() {
        switch (tabIndex) {
            case 0:
                paidTab.setTextColor(Color.parseColor("#d9d9d9"));
                unpaidTab.setTextColor(Color.WHITE);
                expiredTab.setTextColor(Color.WHITE);
                break;
            case 1:
                unpaidTab.setTextColor(Color.parseColor("#d9d9d9"));
                paidTab.setTextColor(Color.WHITE);
                expiredTab.setTextColor(Color.WHITE);
                break;
            case 2:
                expiredTab.setTextColor(Color.parseColor("#d9d9d9"));
                unpaidTab.setTextColor(Color.WHITE);
                paidTab.setTextColor(Color.WHITE);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first so the view lookups in initViews find their views.
        setContentView(R.layout.activity_indent);
        initViews();
        setListeners();
    }
}

/*
 * Changes the account phone number in two steps. The get-code button validates the number, asks
 * the server to send a code (request 1000) and disables itself for a 30-second countdown; the
 * countdown runs on a worker thread that ticks the handler. The save button sends the number and
 * code with the token (request 1001). An expired token triggers a refresh with the stored
 * person_id and pwd, after which the change request is rebuilt from the current field contents. A
 * successful change is announced both by a ChangePhoneEvent and by RESULT_OK with the number in
 * the "phone" extra, then the screen closes.
 */
package com.callevel.tourism.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.ChangePhoneEvent;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号码页面
 */

public class ChangephoneActivity extends BaseNetActivity implements View.OnClickListener {
    private ImageView backButton;//返回键
    private TextView titleText;//标题
    private EditText codeEdit;//验证码
    private EditText phoneEdit;//手机号码
    private Button getCodeButton;//获得验证码
    private Button saveButton;//保存
    /**
     * phone is overwritten by both request methods and read again when a change succeeds, so the
     * number reported is the one last read from the field.
     */
    private String code, phone;//验证码和手机号码
    /**
     * Written by the countdown thread and read by the handler on the main thread.
     */
    private int countdown;//获取验证码的倒计时秒数
    private volatile Thread countdownThread;//正在倒计时的线程，旧的线程或页面销毁后在下一秒停止
    private Intent intent;

    //初始化控件
    private void initViews() {

        titleText = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.ivBack);
        codeEdit = (EditText) findViewById(R.id.cp_etCode);
        phoneEdit = (EditText) findViewById(R.id.cp_etPhone);
        getCodeButton = (Button) findViewById(R.id.cp_btGetCode);
        saveButton = (Button) findViewById(R.id.cp_btSave);

        intent = getIntent();
    }

    //初始化监听
    private void initListeners() {
        backButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * 请求获取验证码
     */
    private void requestVerifyCode() {
        phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {//手机号码为空
            ToastUtil.showToast(ChangephoneActivity.this, "请填写手机号码再获取验证码");
        } else if (!NickNameChecker.isPhoneNumber(phone)) {//手机号码格式不对
            ToastUtil.showToast(ChangephoneActivity.this, "手机号格式不正确~");
        } else {//手机号码格式正确
            // The number is passed through setBodyParams, and sendRequest receives empty key and
            // value arrays for this call.
            setBodyParams(new String[]{"telphone"}, new String[]{phone});
            sendRequest(HttpMethod.POST, "http://api.tour.example/v1/send_code", new String[0], new String[0], 1000, null);

            // The countdown starts as soon as the request is sent, whether or not it succeeds, and
            // the button stays disabled until the handler sees 0.
            countdown = 30;
            getCodeButton.setEnabled(false);
            countdownThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass decrements first and then posts message 1. The button therefore
                    // shows 29 down to 1 a second apart, and about 29 seconds after the start the
                    // tick carrying 0 re-enables it.
                    while (countdown > 0 && countdownThread == Thread.currentThread()) {
                        countdown--;
                        handler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the thread that is still current resets the counter, so a stopped
                    // thread cannot overwrite a newer countdown.
                    if (countdownThread == Thread.currentThread()) {
                        countdown = 30;
                    }
                }
            });
            countdownThread.start();
        }
    }


    /**
     * 发送更换手机号的网络请求
     */
    private void requestChangePhone() {
        code = codeEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();

        // Only emptiness and the phone format are checked here; the format of the code is left to
        // the server.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {//判断输入框中是否为空
            ToastUtil.showToast(this, "请填写要更换的手机号及验证码");
        } else if (!NickNameChecker.isPhoneNumber(phone)) {//判断手机号码格式是否正确
            ToastUtil.showToast(this, "手机号格式不正确~");
        } else {
            // Request code 1001 sends the answer to the change case in onRequestSuccess.
            sendRequest(HttpMethod.PUT, "http://api.tour.example/v1/users/telphone", new String[]{"access_token", "telphone", "telphone_code"}, new String[]{Constant.token, phone, code}, 1001, null);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (countdown == 0) {
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setText("倒计时 " + countdown);
                    }
                    break;
                default: {
                    break;
                }
            }
        }

        ;
    };

    @Override
    protected void onRequestFailure(String error, int requestCode) {
        // A failed code request gets a fixed message; any other failure shows the error text
        // passed in.
        if (requestCode == 1000) {//获取验证码失败
            ToastUtil.showToast(context, "获取验证码失败！");
        } else {//其他请求失败
            ToastUtil.showToast(this, error);
        }
    }

    @Override
    protected void onRequestSuccess(JSONObject object, int requestCode, boolean fromCache) {
        //token过期，重新请求
        if (object.optInt("code") == Constant.ERRORTOKEN) {
            // Same refresh as in the password screen: it runs under Constant.ERRORTOKEN as its own
            // request code and sends the stored person_id (0 if absent) and pwd (empty if absent).
            sendRequest(HttpMethod.GET, "http://api.tour.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{"" + getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0), getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            try {
                if (!ToastUtil.checkResult(object, context, false)) {//公有错误处理
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (requestCode) {
                case 1000://获取验证码
                    Log.e("DDQ", "获取验证码：" + object);
                    int code = object.optInt("code");
                    // Both 200 and 201 count as success when sending the code.
                    if (code == 201 || code == 200) {
                        ToastUtil.showToast(context, "获取验证码成功");
                    } else {
                        if (!TextUtils.isEmpty(object.optString("error"))) {
                            ToastUtil.showToast(context, object.optString("error"));
                        }
                    }
                    break;
                case Constant.ERRORTOKEN://token过期，保存新的token
                    String infos = object.optString("infos");
                    // After the new token is saved, the change request is sent again. It re-reads
                    // both fields, so whatever they hold now is what gets sent.
                    if (!TextUtils.isEmpty(infos)) {
                        Constant.token = infos;
                        getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("token", infos).apply();
                        requestChangePhone();
                    } else if (!TextUtils.isEmpty(object.optString("error"))) {
                        ToastUtil.showToast(context, object.optString("error"));
                    }
                    break;
                case 1001://更换手机号
                    code = object.optInt("code");
                    if (code == 201 || code == 200) {
                        ToastUtil.showToast(context, "更换手机号成功");
                        // The event and the result both carry the number; SettingActivity listens
                        // for each, and either one updates its label.
                        EventBus.getDefault().post(new ChangePhoneEvent(phone));
                        setResult(RESULT_OK, new Intent().putExtra("phone", phone));
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(object.optString("error"))) {
                            Log.e("DDQ", object.optString("error"));
                            ToastUtil.showToast(context, object.optString("error"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.cp_btGetCode:
                requestVerifyCode();
                break;
            case R.id.cp_btSave:
                requestChangePhone();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephone);
        initViews();
        titleText.setText("更换手机号码");
        initListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field stops the countdown loop at its next check, and removing the messages
        // drops any tick still queued for the closing screen.
        countdownThread = null;
        handler.removeCallbacksAndMessages(null);
    }
}

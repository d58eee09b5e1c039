/*
 * Logs a user in with a phone number and a verification code. The get-code button checks the
 * number, posts it to the send-code request and starts a 60-second countdown on a worker thread;
 * countdownHandler shows each tick on the button. The submit button posts the phone and code as a
 * login request. A 200 login reply with a token saves the token, id and isLogin to the shared
 * "tourism" preferences and Constant, closes the host activity and posts WxLoginEvent(true). A
 * 20007 reply opens SettingpwdActivity with the phone and code instead.
 */
package com.callevel.tourism.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.callevel.tourism.R;
import com.callevel.tourism.activity.user.SettingpwdActivity;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxLoginEvent;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;
import com.callevel.tourism.view.ClearEditText;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合登录-验证码登录界面
 *
 */

public class LoginCodeFragment extends BaseFragment {
    private View rootView;

    private ClearEditText codeInput;
    private ClearEditText phoneInput;
    private Button submitButton;
    private Button getCodeButton;// 调用服务器验证码接口

    // 请求标识
    private final int sendCodeRequest = 1000;
    /**
     * Both request codes are passed to sendRequest and come back as requestCode in onJsonResponse,
     * which is the only way the two replies are told apart.
     */
    private final int loginRequest = 1001;


    // 倒计时60s获取验证码
    private int countdown;

    //验证码登录
    private String phone;
    /**
     * These are kept as fields so that the 20007 branch of onJsonResponse can forward the last
     * submitted phone and code.
     */
    private String code;

    /**
     * Opened once in initContentView. The same editor is reused for each successful login commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    @Override
    protected View createContentView(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.fragment_login_code, null);
        initContentView();
        initData();
        setListeners();
        return rootView;

    }

    private void initContentView() {
        codeInput = (ClearEditText) rootView.findViewById(R.id.etCode);
        phoneInput = (ClearEditText) rootView.findViewById(R.id.etPhone);
        submitButton = (Button) rootView.findViewById(R.id.btSub);
        getCodeButton = (Button) rootView.findViewById(R.id.btGetCode);

        // 初始化SharedPreference
        prefs = getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private void initData() {

    }

    private void setListeners() {
        // 获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneInput.getText().toString().trim();

                // An invalid number returns here, before the button is disabled or a countdown
                // starts.
                if (!NickNameChecker.isPhoneNumber(phone)) {
                    ToastUtil.showToast(activity, "手机号码格式不正确~");
                } else {
                    // countdown is shared by the worker thread below, which writes it, and
                    // countdownHandler, which reads it. The button stays disabled until the
                    // handler sees it reach 0.
                    countdown = 60;
                    getCodeButton.setEnabled(false);
                    // The phone is sent through setBodyParams. The query name and value arrays
                    // given to sendRequest are empty.
                    setBodyParams(new String[]{"telphone"}, new String[]{phone});

                    sendRequest(HttpMethod.POST, "http://booking-api.example/v2/send_code", new String[]{}, new String[]{}, sendCodeRequest, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: starting at 60, each pass decrements and posts a tick, then
                            // sleeps one second. The button therefore shows 59 down to 1, and the
                            // tick for 0 re-enables it about 59 seconds after the tap.
                            while (countdown > 0) {
                                countdown--;
                                countdownHandler.sendEmptyMessage(1);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Restores the start value after the last sleep. The click handler
                            // also sets 60 before each new thread.
                            countdown = 60;
                        }
                    }).start();
                }
            }
        });

//登录按钮监听
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneInput.getText().toString().trim();
                code = codeInput.getText().toString().trim();

                // Empty fields are reported before the phone format check, so a blank phone gets
                // the "required" toast.
                if (code.length() == 0 || phone.length() == 0) {
                    ToastUtil.showToast(activity, "手机和验证码必填~");
                } else if (!NickNameChecker.isPhoneNumber(phone)) {
                    ToastUtil.showToast(activity, "手机号码格式错误~");
                }else  {
                    // The phone and code go in the body under telphone and telphone_code.
                    setBodyParams(new String[]{"telphone", "telphone_code"}, new String[]{phone, code});
                    sendRequest(HttpMethod.POST, "http://booking-api.example/v2/login/tel_login", new String[]{}, new String[]{}, loginRequest, null);
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The text and enabled state change together only at 0. Every other tick just
                    // shows the remaining seconds.
                    if (countdown == 0) {
                        getCodeButton.setText("重新获取");
                        getCodeButton.setEnabled(true);
                    } else {
                        getCodeButton.setText("倒计时 " + countdown);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onTextResponse(String result, int requestCode) {

    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode, boolean isFromCache) {
        switch (requestCode) {
            case loginRequest:
                // This local variable shadows the field code, which is why the 20007 branch has to
                // read the submitted verification code as this.code.
                int code = jsonObject.optInt("code");
                Log.e("DDQ", code + "");
                if (code == 200) {
                    String info = jsonObject.optString("infos");
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject object = new JSONObject(info);
                            String token = object.optString("token");
                            // id defaults to 0 when missing. Without a non-empty token nothing is
                            // saved, and the reply is dropped without a toast.
                            int id = object.optInt("id", 0);
                            if (!TextUtils.isEmpty(token)) {
                                prefsEditor.putString("token", token);
                                prefsEditor.putInt("person_id", id);
                                prefsEditor.putBoolean("isLogin", true);
                                // commit writes synchronously, so the token, person_id and isLogin
                                // are on disk before the activity is asked to finish.
                                prefsEditor.commit();

                                Constant.isLogin = true;
                                Constant.token = token;

                                getActivity().finish();
                                EventBus.getDefault().post(new WxLoginEvent(true));
                                // The event is posted after finish is requested.
                                // Constant.isTokenError is then cleared.
                                Constant.isTokenError = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                else if (code==20007){
                    // Code 20007 hands the phone and code to SettingpwdActivity with type 1, and
                    // this fragment stays open.
                    Intent intent=new Intent(getActivity(),
                            SettingpwdActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("phone",phone);
                    intent.putExtra("code",this.code);
                    startActivity(intent);


                }else if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                    // Any other failure shows the server's error text if there is one; otherwise
                    // the reply is silent.
                    ToastUtil.showToast(activity, jsonObject.optString("error"));
                }
                break;
            case sendCodeRequest:
                // On success the server's message in infos is shown. The countdown is already
                // running in either case.
                if (jsonObject.optInt("code") == 200) {
                    ToastUtil.showToast(getActivity(),jsonObject.optString("infos"));
                }else if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                    ToastUtil.showToast(activity, jsonObject.optString("error"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}

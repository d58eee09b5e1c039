/*
 * Sets a login password as the last step of one of two flows, picked by the intent's integer
 * "type" extra. Type 0 (marked as WeChat in its comment) binds a phone and password to the given
 * session id. Type 1 registers the phone using the given verification code. Submitting first
 * checks that both fields are non-empty, pass NickNameChecker.isPasswordValid and match.
 * onRequestSuccess then chains requests by request code: 1000 leads to 1001 for type 0, and 1002
 * leads to 1003 for type 1. Each login step stores the token, person_id and isLogin in the
 * "tourism" preferences, updates the Constant fields, posts WxLoginEvent(true) and finishes.
 */
package com.callevel.tourism.activity.user;


import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxLoginBean;
import com.callevel.tourism.entity.WxLoginEvent;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;
import com.callevel.tourism.view.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码
 */

public class SettingpwdActivity extends BaseNetActivity {

    /**
     * These select the mode in togglePasswordVisibility. Any value other than TYPE_INVISIBLE shows
     * the text in plain form.
     */
    private static final int TYPE_INVISIBLE = 1;
    private static final int TYPE_VISIBLE = 2;

    private ClearEditText pwdEdit;
    private ClearEditText pwdConfirmEdit;
    private ImageView seeIcon;
    private ImageView see2Icon;


    private boolean pwdVisible;
    private boolean confirmPwdVisible;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;
    private WxLoginBean wxLoginBean;
    private String sessionId;
    private String phone;
    private String pwd;
    private String pwdConfirm;
    /**
     * -1 is neither 0 nor 1. With that value, a valid submit passes all checks but sends nothing.
     */
    private int type = -1;
    private Intent intent;
    private String code;//手机验证码

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("设置密码");

        pwdEdit = (ClearEditText) findViewById(R.id.etPwd);
        pwdConfirmEdit = (ClearEditText) findViewById(R.id.etPwd2);
        seeIcon = (ImageView) findViewById(R.id.ivSee);
        see2Icon = (ImageView) findViewById(R.id.ivSee2);

        // All extras are read here. A missing string extra is null, and a missing "type" falls
        // back to -1.
        intent = getIntent();
        type = intent.getIntExtra("type", -1);
        sessionId = intent.getStringExtra("sessionid");
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        // The kept editor is the one the phone-login step commits through. The third-party login
        // step makes its own editor with prefs.edit() instead.
        prefs = getSharedPreferences("tourism", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Masked mode combines the text class with the password variation. Afterwards the caret is
     * moved to the end of the text so typing continues after it.
     */
    private void togglePasswordVisibility(EditText editText, int type, ImageView seeIcon) {
        if (type == TYPE_INVISIBLE) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            seeIcon.setImageResource(R.mipmap.bukejian);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            seeIcon.setImageResource(R.mipmap.kejian);
        }

        editText.setSelection(editText.getText().length());

    }

    private void initListeners() {

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and applies the new state. Example: a false flag becomes
                // true and the field shows plain text.
                if (pwdVisible) {
                    pwdVisible = false;

                    togglePasswordVisibility(pwdEdit, TYPE_INVISIBLE, seeIcon);

                } else {
                    pwdVisible = true;

                    togglePasswordVisibility(pwdEdit, TYPE_VISIBLE, seeIcon);
                }
            }
        });
        see2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;

                    togglePasswordVisibility(pwdConfirmEdit, TYPE_INVISIBLE, see2Icon);

                } else {
                    confirmPwdVisible = true;

                    togglePasswordVisibility(pwdConfirmEdit, TYPE_VISIBLE, see2Icon);
                }
            }
        });
        findViewById(R.id.btSub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries are trimmed, so a field holding only spaces counts as empty. The
                // trimmed values are kept in fields for the later login request.
                pwd = pwdEdit.getText().toString().trim();
                pwdConfirm = pwdConfirmEdit.getText().toString().trim();
                // The checks run in this order: empty, then format, then match. Each failure shows
                // a single toast and sends no request.
                if (pwd.length() != 0 && pwdConfirm.length() != 0) {
                    if (NickNameChecker.isPasswordValid(pwd)) {
                        if (pwd.equals(pwdConfirm)) {
                            if (type == 0) {
                                //微信
                                Log.e("DEV", "phone:" + phone);
                                // The four values go only through setBodyParams. sendRequest
                                // receives empty name and value arrays.
                                setBodyParams(new String[]{"sessionid", "telphone", "password", "confirm_password"},
                                        new String[]{sessionId, phone, pwd, pwdConfirm});

                                sendRequest(HttpMethod.POST, "http://api.backend.example/v2/registers/third_party_account_bind",
                                        new String[]{}, new String[]{}, REQ_WX_CHECK, null);
                            } else if (type == 1) {
                                //普通手机注册登陆
                                setBodyParams(new String[]{"telphone", "telphone_code", "password", "confirm_password"},
                                        new String[]{phone, code, pwdConfirm, pwd});
                                // The check above guarantees pwd and pwdConfirm are equal, so
                                // their order in the body just built makes no difference to the
                                // values sent.
                                sendRequest(HttpMethod.POST, "http://api.backend.example/v2/registers/tel_registers", REQ_REGISTER);

                            }
                        } else {
                            ToastUtil.showToast(context, "两次密码输入不一致~");
                        }
                    } else {
                        ToastUtil.showToast(context, "密码格式错误~");
                    }
                } else {
                    ToastUtil.showToast(context, "密码不能为空~");
                }
            }


        });

    }

    /**
     * Each code routes its response in onRequestSuccess. Type 0 sends 1000 and then 1001; type 1
     * sends 1002 and then 1003.
     */
    private final int REQ_WX_CHECK = 1000;
    private final int REQ_WX_LOGIN = 1001;
    private final int REQ_REGISTER = 1002;
    private final int REQ_TEL_LOGIN = 1003;

    /**
     * Failures are ignored here. The screen stays open and shows no message.
     */
    @Override
    protected void onRequestFailure(String error, int requestCode) {

    }

    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requstCode, boolean isFromCache) {
        Log.e("DEV  phonecode", "" + jsonObject.optInt("code"));
        switch (requstCode) {
            case REQ_WX_CHECK: {
                // Only code 200 continues. The login request that follows uses the same sessionId
                // that was sent with the bind.
                if (jsonObject.optInt("code") == 200) {

                    setBodyParams(new String[]{"sessionid"}, new String[]{sessionId});
                    sendRequest(HttpMethod.POST, "http://api.backend.example/v2/registers/phone_wx_login",
                            new String[]{}, new String[]{}, REQ_WX_LOGIN, null);

                } else {

                    if (!TextUtils.isEmpty(jsonObject.optString("error")))
                        ToastUtil.showToast(context, jsonObject.optString("error"));
                }
                break;

            }

            case REQ_WX_LOGIN: {
                // gson is created in onCreate before any request can be sent. If the bean is null
                // or its token is empty, the screen stays open with no message.
                wxLoginBean = gson.fromJson(jsonObject.optString("infos"), WxLoginBean.class);
                if (wxLoginBean != null && !TextUtils.isEmpty(wxLoginBean.getToken())) {
                    // apply writes in the background. The Constant fields below give the rest of
                    // the app the login state at once.
                    prefs.edit()
                            .putString("token", wxLoginBean.getToken())
                            .putBoolean("isLogin", true)
                            .putInt("person_id", wxLoginBean.getId())
                            .apply();

                    Constant.isTokenError = false;
                    Constant.isLogin = true;
                    Constant.token = wxLoginBean.getToken();
                    // The event is posted before HomeActivity starts and this screen finishes.
                    EventBus.getDefault().post(new WxLoginEvent(true));
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                }
                break;
            }
            case REQ_REGISTER: {
                int code = jsonObject.optInt("code");
                // Both 200 and 201 are accepted. The result intent carries the phone back with
                // RESULT_OK, but the screen stays open until the login below succeeds.
                if (code == 201 || code == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    this.setResult(RESULT_OK, intent);
                    ToastUtil.showToast(context, "注册成功");
                    //登陆接口
                    setBodyParams(new String[]{"telphone", "password"}, new String[]{phone, pwd});
                    sendRequest(HttpMethod.POST, "http://api.backend.example/v2/login/tel_password_login", new String[]{}, new String[]{}, REQ_TEL_LOGIN, null);
                } else {
                    if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                        ToastUtil.showToast(context, jsonObject.optString("error"));
                    }
                }
                break;
            }
            case REQ_TEL_LOGIN:
                // "infos" arrives as a string and is parsed as JSON a second time. A missing id
                // defaults to 0.
                if (jsonObject.optInt("code") == 200) {
                    String infos = jsonObject.optString("infos");
                    if (!TextUtils.isEmpty(infos)) {
                        JSONObject infosObject = null;
                        try {
                            infosObject = new JSONObject(infos);
                            String token = infosObject.optString("token");
                            int id = infosObject.optInt("id", 0);
                            if (!TextUtils.isEmpty(token)) {
                                prefsEditor.putString("token", token);
                                prefsEditor.putInt("person_id", id);
                                prefsEditor.putBoolean("isLogin", true);
                                // commit writes synchronously, unlike the apply call in the
                                // third-party login step.
                                prefsEditor.commit();
                                Constant.isLogin = true;
                                Constant.token = token;
                                Constant.isTokenError = false;
                                EventBus.getDefault().post(new WxLoginEvent(true));
                                // Unlike the third-party path, this one does not start
                                // HomeActivity. It returns to the caller with the result set at
                                // registration.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                        ToastUtil.showToast(context, jsonObject.optString("error"));
                    }

                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingpwd);
        // gson is created before initListeners, so every response handler can use it.
        gson = new Gson();
        initViews();
        initListeners();
    }
}

/*
 * Logs a user in with a phone number and password. The submit button checks both fields and posts
 * them with request code 1001. A 200 reply with a non-empty token in infos stores the token,
 * person_id, password and isLogin in the shared "tourism" preferences, updates Constant, closes
 * the host activity and posts WxLoginEvent(true). The saved pwd is the value the order lists send
 * when they renew an expired token. The eye icon switches the password field between masked and
 * visible text, and the forgot-password link opens ForgetPwdActivity.
 */
package com.callevel.tourism.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.tourism.R;
import com.callevel.tourism.activity.user.ForgetPwdActivity;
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
 * 联合登录-密码登录界面
 *
 */

public class LoginPasswordFragment extends BaseFragment {

    private View rootView;

    private ClearEditText phoneInput;
    private ClearEditText passwordInput;

    // 密码显示切换
    private ImageView passwordToggle;
    private TextView forgetPwdText;
    /**
     * Flipped on each tap of the eye icon, and it decides which mode is passed to
     * togglePasswordVisibility.
     */
    private boolean passwordVisible;

    // 请求标识
    private final int loginRequest = 1001;
    //密码登录
    private String phone;
    private String password;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Mode 1 masks the text; any other value shows it. The icon is swapped to match, and the
     * cursor is placed back at the end of the text.
     */
    private void togglePasswordVisibility(EditText editText, int mode, ImageView imageView) {
        if (mode == 1) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.mipmap.bukejian);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageView.setImageResource(R.mipmap.kejian);
        }
        editText.setSelection(editText.getText().length());
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.fragment_login_psd, null);
        initContentView();
        initData();
        setListeners();
        return rootView;

    }

    private void initContentView() {
        forgetPwdText = (TextView) rootView.findViewById(R.id.tvforgetPsd);
        phoneInput = (ClearEditText) rootView.findViewById(R.id.etPhone);
        passwordInput = (ClearEditText) rootView.findViewById(R.id.etPwd);
        passwordToggle = (ImageView) rootView.findViewById(R.id.ivSee);

        //初始化SharedPreference
        prefs = getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }

    private void initData() {

    }

    private void setListeners() {
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap sees false, sets it to true and calls mode 2, which shows
                // the password and the visible icon.
                if (passwordVisible) {
                    passwordVisible = false;
                    togglePasswordVisibility(passwordInput, 1, passwordToggle);
                } else {
                    passwordVisible = true;
                    togglePasswordVisibility(passwordInput, 2, passwordToggle);
                }
            }
        });

        // The submit button is looked up directly here rather than kept in a field.
        rootView.findViewById(R.id.btSub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                // Empty fields are checked first and the phone format second. A request is sent
                // only when both checks pass.
                if (password.length() == 0 || phone.length() == 0) {
                    ToastUtil.showToast(activity, "手机和密码必填~");
                } else if (!NickNameChecker.isPhoneNumber(phone)) {
                    ToastUtil.showToast(activity, "手机号码格式错误~");
                } else {
                    // The credentials are sent through setBodyParams. The query arrays passed to
                    // sendRequest are empty.
                    setBodyParams(new String[]{"telphone", "password"}, new String[]{phone, password});
                    sendRequest(HttpMethod.POST, "http://booking-api.example/v2/login/tel_password_login", new String[]{}, new String[]{}, loginRequest, null);
                }
            }
        });
        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忘记密码
                Intent intent=new Intent(getActivity(),ForgetPwdActivity.class);
                startActivity(intent);

            }
        });
    }


    @Override
    protected void onTextResponse(String result, int requestCode) {

    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode, boolean isFromCache) {
        switch (requestCode) {
            case loginRequest:
                int code = jsonObject.optInt("code");
                Log.e("DDQ", code + "");
                if (code == 200) {
                    String info = jsonObject.optString("infos");
                    // infos holds a nested JSON string with token and id. A parse failure is only
                    // printed, and the user sees nothing.
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            JSONObject object = new JSONObject(info);
                            String token = object.optString("token");
                            int id = object.optInt("id", 0);
                            if (!TextUtils.isEmpty(token)) {
                                prefsEditor.putString("token", token);
                                prefsEditor.putInt("person_id", id);
                                // password is the field from the last submit. Saving it here is
                                // what makes token renewal in the order lists possible.
                                prefsEditor.putString("pwd", password);

                                prefsEditor.putBoolean("isLogin", true);
                                // commit writes synchronously, before the activity is asked to
                                // finish and the login event is posted.
                                prefsEditor.commit();

                                Constant.isLogin = true;
                                Constant.token = token;

                                getActivity().finish();
                                EventBus.getDefault().post(new WxLoginEvent(true));
                                Constant.isTokenError = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!TextUtils.isEmpty(jsonObject.optString("error"))) {
                    // Any non-200 reply shows the server's error text if there is one; otherwise
                    // it is silent.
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

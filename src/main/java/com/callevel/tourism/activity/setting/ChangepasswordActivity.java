/*
 * Lets the user change the password. The three fields are read and checked locally, then sent in
 * one PUT with the current access token under request code 1000. If the server answers with
 * Constant.ERRORTOKEN, a new token is fetched with the stored person_id and pwd, saved, and the
 * same change request is sent again using the values kept in the fields. On success the new
 * password replaces the stored pwd so that later token refreshes keep working. Two eye buttons
 * toggle whether the new and confirmation fields show their text.
 */
package com.callevel.tourism.activity.setting;

import android.text.TextUtils;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码页面
 */
public class ChangepasswordActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * Values from the last submit. They are kept in fields so that a retry after a token refresh
     * resends the same input without reading the fields again.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    //标题
    private TextView titleText;
    //返回键
    private ImageView backButton;
    //提交按钮
    private Button submitButton;
    //原始密码
    private EditText oldPasswordEdit;
    //新密码
    private EditText newPasswordEdit;
    //新密码确认
    private EditText confirmPasswordEdit;
    //新密码可见开关
    private ImageView seeNewPasswordButton;
    //确认密码可见开关
    private ImageView seeConfirmPasswordButton;
    /**
     * Each flag must stay in step with its field's input type and its eye icon; onClick flips all
     * three together.
     */
    private boolean newPasswordHidden=true;//为true时新密码处于隐藏状态
    private boolean confirmPasswordHidden=true;//为true时确认密码处于隐藏状态
    //初始化控件
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("修改密码");
        backButton = (ImageView) findViewById(R.id.ivBack);
        submitButton = (Button) findViewById(R.id.cpwd_btSub);
        oldPasswordEdit = (EditText) findViewById(R.id.cpwd_etoldPwd);
        newPasswordEdit = (EditText) findViewById(R.id.cpwd_etPwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.cpwd_etPwd2);
        seeNewPasswordButton = (ImageView) findViewById(R.id.cpwd_ivSee);
        seeConfirmPasswordButton = (ImageView) findViewById(R.id.cpwd_ivSee2);
        //默认输入框内容隐藏
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both new-password fields start hidden, which matches the true defaults of the two flags;
        // the old-password field keeps whatever input type the layout gives it.
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    //初始化监听
    private void initListeners() {
        backButton.setOnClickListener(this);
        seeNewPasswordButton.setOnClickListener(this);
        seeConfirmPasswordButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 发起修改密码请求
     */
    private void requestChangePassword(){
        // Request code 1000 sends the response to the first case in onRequestSuccess. The token is
        // read from Constant at call time, so a retry picks up a refreshed token.
        sendRequest(HttpMethod.PUT, "http://api.tour.example/v1/users/password", new String[]{"access_token", "old_password", "new_password","confirm_password"}, new String[]{Constant.token, oldPassword, newPassword,confirmPassword}, 1000, null);
    }

    @Override
    protected void onRequestFailure(String error, int requestCode) {

    }

    @Override
    protected void onRequestSuccess(JSONObject object, int requestCode, boolean fromCache) {
        //token过期，重新请求
        if (object.optInt("code") == Constant.ERRORTOKEN) {
            // The expired-token code is checked before the shared error handling. The refresh uses
            // Constant.ERRORTOKEN as its own request code, so its answer lands in the matching
            // case below. If nothing is stored, person_id is sent as 0 and pwd as empty text.
            sendRequest(HttpMethod.GET, "http://api.tour.example/v1/wx/get_token",
                    new String[]{"person_id", "password"},
                    new String[]{"" + getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0), getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            try {
                // When the shared check rejects the response, the method stops here; a
                // JSONException from the check is only logged, and handling continues.
                if (!ToastUtil.checkResult(object, context, false)) {//公有错误处理
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String errorMessage;

            switch (requestCode){
                case 1000:
                    // Only code 201 counts as success. The stored pwd is then replaced, because
                    // the token refresh above sends it. Any other code shows the server's error
                    // text if there is one.
                    if (object.optInt("code") == 201) {
                        //重新获取token时用的是保存的密码
                        getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("pwd", newPassword).apply();
                        finish();
                        ToastUtil.showToast(context, "更换密码成功");
                    } else {
                        errorMessage = object.optString("error");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.showToast(context, errorMessage);
                        }
                    }
                    break;
                case Constant.ERRORTOKEN://token过期
                    // infos holds the new token, which is saved both to Constant.token and to the
                    // preferences before the change is retried. An empty infos shows the server
                    // error instead, and nothing is retried.
                    String infos = object.optString("infos");
                    if (!TextUtils.isEmpty(infos)) {
                        Constant.token = infos;
                        getSharedPreferences("tourism", MODE_PRIVATE).edit().putString("token", infos).apply();
                        requestChangePassword();
                    } else {
                        errorMessage = object.optString("error");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.showToast(context, errorMessage);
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
        switch (v.getId()){
            case R.id.cpwd_ivSee:
                // Switches between the visible and hidden password input types and swaps the icon
                // between R.mipmap.kejian and R.mipmap.bukejian to match.
                if (newPasswordHidden) {
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seeNewPasswordButton.setImageResource(R.mipmap.kejian);
                    newPasswordHidden=false;
                }else{
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seeNewPasswordButton.setImageResource(R.mipmap.bukejian);
                    newPasswordHidden=true;
                }
                // Puts the cursor back at the end of the text after the input type changes.
                newPasswordEdit.setSelection(newPasswordEdit.getText().length());

                break;
            case R.id.cpwd_ivSee2:
                if (confirmPasswordHidden) {
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seeConfirmPasswordButton.setImageResource(R.mipmap.kejian);
                    confirmPasswordHidden=false;
                }else{
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seeConfirmPasswordButton.setImageResource(R.mipmap.bukejian);
                    confirmPasswordHidden=true;
                }
                confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());

                break;
            case R.id.cpwd_btSub://提交按钮
                // The fields are read and checked only when ToastUtil.canClick() allows the click.
                if (ToastUtil.canClick()) {
                    oldPassword = oldPasswordEdit.getText().toString().trim();
                    newPassword = newPasswordEdit.getText().toString().trim();
                    confirmPassword = confirmPasswordEdit.getText().toString().trim();

                    // This first message appears only when all three fields are empty; an empty
                    // old password in any other case is caught by the format check next. The
                    // checks run in order: old format, then whether new and confirmation match,
                    // then new format. So a mismatch is reported even when the new password is
                    // also malformed.
                    if (TextUtils.isEmpty(oldPassword)&&TextUtils.isEmpty(newPassword)&&TextUtils.isEmpty(confirmPassword)){
                        ToastUtil.showToast(this,"请先输入原始密码");
                    }else if (!NickNameChecker.isPasswordValid(oldPassword)) {
                        ToastUtil.showToast(this, "旧密码格式不正确~");
                    } else if (!newPassword.equals(confirmPassword)) {
                        ToastUtil.showToast(this, "两次新密码输入不一致~");
                    } else if (!NickNameChecker.isPasswordValid(newPassword)) {
                        ToastUtil.showToast(this, "新密码格式不正确~");
                    }else {
                        requestChangePassword();
                    }
                }

                break;
            case R.id.ivBack://返回键
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        initViews();
        initListeners();
    }

}

/*
 * Lets the user type and confirm a new password for the phone number passed in the launching
 * intent's "phone" extra. Eye icons switch each field between masked and plain text, each with its
 * own flag. On submit, the password must pass NickNameChecker.isPasswordValid and match the
 * confirmation before a PUT carrying the phone and both entries is sent. A response code of 201
 * returns RESULT_OK to the caller and closes the screen. Any other code shows the response's
 * "error" text, if it has one.
 */
package com.callevel.tourism.activity.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;

import org.json.JSONObject;

/**
 * 重置密码页面
 */

public class ResetPwdActivity extends BaseNetActivity implements View.OnClickListener {

    /**
     * These select the mode in togglePasswordVisibility. Any value other than TYPE_INVISIBLE shows
     * the text in plain form.
     */
    private static final int TYPE_INVISIBLE = 1;
    private static final int TYPE_VISIBLE = 2;

    private ImageView backIcon;
    private ImageView seeIcon;
    private ImageView see2Icon;
    private TextView titleText;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private Button submitButton;

    /**
     * Both flags start false, which matches the masked input type set in initViews. Each tap on an
     * eye icon flips its flag and applies the new state.
     */
    private boolean pwdVisible;
    private boolean confirmPwdVisible;

    private String phone;

    /**
     * This is the only request the screen sends, so onRequestSuccess does not look at the code it
     * receives.
     */
    private int requestCode = 1000;



    /**
     * Masked mode combines the text class with the password variation. Plain mode uses the
     * visible-password variation alone.
     */
    private void togglePasswordVisibility(EditText editText,int type,ImageView seeIcon){

        if(type == TYPE_INVISIBLE){
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            seeIcon.setImageResource(R.mipmap.bukejian);
        }else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            seeIcon.setImageResource(R.mipmap.kejian);
        }

        // Puts the caret back at the end of the text after the input type changes, so typing
        // carries on after what was already entered.
        editText.setSelection(editText.getText().length());

    }

    private void initViews(){

        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("重置密码");
        backIcon = (ImageView) findViewById(R.id.ivBack);
        seeIcon = (ImageView) findViewById(R.id.ivSee);
        see2Icon = (ImageView) findViewById(R.id.ivSee2);

        pwdEdit = (EditText) findViewById(R.id.etPwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.etPwd2);

        // Both fields start masked, to agree with pwdVisible and confirmPwdVisible starting false.
        pwdEdit.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        pwdConfirmEdit.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);

        submitButton = (Button) findViewById(R.id.btSub);


    }

    private void initListeners(){
        backIcon.setOnClickListener(this);
        seeIcon.setOnClickListener(this);
        see2Icon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    @Override
    protected void onRequestSuccess(JSONObject jsonObject, int requstCode, boolean isFromCache) {

        // Only code 201 counts as success. setResult is called before finish so the caller
        // receives RESULT_OK. The "infos" message is then shown as a toast.
        if(jsonObject.optInt("code") == 201){
            setResult(RESULT_OK);
            finish();

            ToastUtil.showToast(context, jsonObject.optString("infos"));
        }else {
            // optString returns an empty string when the key is absent, so a response with no
            // "error" closes nothing and shows nothing.
            if(!TextUtils.isEmpty(jsonObject.optString("error")))
                ToastUtil.showToast(context, jsonObject.optString("error"));
        }

    }

    @Override
    protected void onRequestFailure(String error, int requstCode) {
        ToastUtil.showToast(context, error);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:{
                finish();

                break;
            }
            case R.id.ivSee:{
                // Worked case: the first tap finds the flag false, sets it true and shows plain
                // text. The second tap sets it false and masks the field again.
                if(pwdVisible){
                    pwdVisible = false;

                    togglePasswordVisibility(pwdEdit,TYPE_INVISIBLE,seeIcon);

                }else {
                    pwdVisible = true;

                    togglePasswordVisibility(pwdEdit,TYPE_VISIBLE,seeIcon);
                }
                break;
            }
            case R.id.ivSee2:{
                if(confirmPwdVisible){
                    confirmPwdVisible = false;

                    togglePasswordVisibility(pwdConfirmEdit,TYPE_INVISIBLE,see2Icon);

                }else {
                    confirmPwdVisible = true;

                    togglePasswordVisibility(pwdConfirmEdit,TYPE_VISIBLE,see2Icon);
                }
                break;
            }
            case R.id.btSub:{
                String pwd = pwdEdit.getText().toString();

                String pwdConfirm = pwdConfirmEdit.getText().toString();

                // Format is checked before the match. Each failed check shows one toast and breaks
                // out of the switch, so no request is sent.
                if(!NickNameChecker.isPasswordValid(pwd)){
                    ToastUtil.showToast(context,"密码格式错误~");

                    break;
                }

                if(!pwd.equals(pwdConfirm)){
                    ToastUtil.showToast(context,"两次密码输入不一致~");

                    break;
                }

                // The same three names and values go both to setBodyParams and to sendRequest.
                // phone is whatever the intent carried, and null if the extra was absent.
                setBodyParams(new String[]{"telphone","new_password","confirm_password"},
                        new String[]{phone,pwd,pwdConfirm});

                sendRequest(HttpMethod.PUT,"http://api.backend.example/v1/login/resetting_password",
                        new String[]{"telphone","new_password","confirm_password"},
                        new String[]{phone,pwd,pwdConfirm},requestCode,null);

                break;
            }
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        // The phone is read before the views are set up, so it is available to any later submit.
        phone = getIntent().getStringExtra("phone");

        initViews();
        initListeners();
    }
}

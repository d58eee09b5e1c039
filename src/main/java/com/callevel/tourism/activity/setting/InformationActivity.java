/*
 * Shows and edits the signed-in user's nickname and avatar. On creation it fetches the profile
 * through sendRequest with request id 1000, and onRequestSuccess handles the result; when a
 * response carries the Constant.ERRORTOKEN code, it first gets a new token and then fetches again.
 * The name row opens a dialog whose save button PUTs the new nickname. The avatar row opens a
 * dialog to take a photo (result 1002) or pick one from the gallery (result 1003);
 * onActivityResult compresses the chosen file and uploads it. The fields imagePath, userBean and
 * avatarUrl, plus two shared-preference flags, carry state between these asynchronous callbacks.
 */
package com.callevel.tourism.activity.setting;

import cz.msebera.android.httpclient.Header;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.callevel.tourism.R;
import com.callevel.tourism.base.BaseNetActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.UserBean;
import com.callevel.tourism.util.NickNameChecker;
import com.callevel.tourism.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:个人信息界面
 *
 */
public class InformationActivity extends BaseNetActivity implements View.OnClickListener {

    private TextView titleView, nameView;
    private ImageView backButton;
    private RelativeLayout avatarLayout, nameLayout;
    private CircleImageView avatarView;
    private AlertDialog nameDialog, avatarDialog;
    private EditText nameEdit;
    private String nickName;
    private RequestParams requestParams;

    /**
     * Holds the most recently parsed profile; the profile fetch and both update responses each
     * overwrite it before the screen reads from it.
     */
    private UserBean userBean;
    private Gson gson;
    /**
     * Starts empty, so Glide shows the placeholder until a URL is found; it is only ever replaced
     * by a non-null URL, so an earlier URL stays when a later response has none.
     */
    private String avatarUrl = "";
    private AsyncHttpClient httpClient;
    private Uri imageUri;
    /**
     * Set by takePhoto before the camera starts and read again in onActivityResult, because
     * EXTRA_OUTPUT makes the camera write to a path this class chose; a gallery result overwrites
     * it.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Must run before the title is set, because titleView is only assigned inside initViews;
        // it also starts the profile fetch and the permission request.
        initViews();
        titleView.setText(getResources().getString(R.string.ifm_title));
        bindListeners();
        initDialogs();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.ivBack);
        avatarLayout = (RelativeLayout) findViewById(R.id.ifm_rl_icon);
        nameLayout = (RelativeLayout) findViewById(R.id.ifm_rl_name);
        avatarView = (CircleImageView) findViewById(R.id.ifm_icon);
        nameView = (TextView) findViewById(R.id.ifm_name);
        gson = new Gson();
        httpClient = new AsyncHttpClient();
        // The fetch is asynchronous, so its result reaches onRequestSuccess only after the views
        // above have been found.
        fetchUserInfo();

        initPermissions();
    }

    /**
     * 申请运行时权限
     */
    private void initPermissions() {
        // Multiple permissions.
        AndPermission.with(this)
                .requestCode(1000)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .callback(new PermissionListener() {

                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // 权限申请成功回调。
                        Log.e("DDQ", "相机权限申请成功.");
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // 权限申请失败回调。
                        Log.e("DDQ", "相机权限申请失败.");
                        ToastUtil.showToast(InformationActivity.this,"当前应用缺少必要权限，该功能暂时无法使用。如若需要，请前往设置中心进行权限授权。");
                    }
                })
                .start();
    }

    /**
     * 请求查询personal info
     */
    private void fetchUserInfo() {
        // The token travels as the access_token parameter, and id 1000 routes the reply to the
        // first case in onRequestSuccess.
        sendRequest(HttpMethod.GET, "http://api.example/v1/users", new String[]{
                "access_token"
        }, new String[]{
                Constant.token
        }, 1000, null);
    }

    /**
     * Both dialogs are built once and reused; their buttons use this activity as listener, so
     * every action goes through onClick. nameEdit is kept as a field because updateNickName reads
     * it later.
     */
    private void initDialogs() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ifm_changename,
                null);
        nameEdit = (EditText) dialogView.findViewById(R.id.ifm_et_name);
        TextView okTextView = (TextView) dialogView.findViewById(R.id.dicn_etSave);
        TextView noTextView = (TextView) dialogView.findViewById(R.id.dicn_etdis);
        okTextView.setOnClickListener(this);
        noTextView.setOnClickListener(this);
        nameEdit.addTextChangedListener(nameWatcher);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        nameDialog = builder.create();

        View avatarDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ifm_item, null);
        RelativeLayout paizhao = (RelativeLayout) avatarDialogView.findViewById(R.id.ifm_paiitem);
        RelativeLayout tupian = (RelativeLayout) avatarDialogView.findViewById(R.id.ifm_pictureitem);
        paizhao.setOnClickListener(this);
        tupian.setOnClickListener(this);
        AlertDialog.Builder avatarBuilder = new AlertDialog.Builder(this);
        avatarBuilder.setView(avatarDialogView);
        avatarDialog = avatarBuilder.create();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
    }

    /**
     * 改昵称
     */
    private void updateNickName() {
        // The text is trimmed first, so input of only spaces counts as empty; a non-empty name
        // that NickNameChecker.isValid rejects sends nothing and shows no message.
        nickName = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            ToastUtil.showToast(this,"昵称不能为空，请填写1-7位字符昵称");
        }else {

            if (NickNameChecker.isValid(nickName)) {
                requestParams = new RequestParams();
                requestParams.put("access_token", Constant.token);
                requestParams.put("nick_name", nickName);
                // Sends the token and the new name as form parameters; the reply's meta.infos
                // holds the updated profile.
                httpClient.put("http://api.example/v1/users/nick_name", requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("DDQ", "更新昵称失败,原因" + throwable);
                        ToastUtil.showToast(InformationActivity.this,"更新昵称失败,原因" + throwable);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The response is parsed again from its string form, and meta is read
                            // as a string and parsed a second time to reach infos.
                            JSONObject jsonObject = new JSONObject(String.valueOf(response));
                            if (jsonObject.has("meta")) {
                                String meta = jsonObject.getString("meta");
                                JSONObject object = new JSONObject(meta);
                                userBean = gson.fromJson(object.optString("infos"), UserBean.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (userBean != null) {
                            // Setting isWxNameChange makes later profile fetches show the
                            // profile's nick_name instead of the first social account's nickname.
                            getSharedPreferences("tourism", MODE_PRIVATE).edit().putBoolean("isWxNameChange",true).apply();
                            nameView.setText(ToastUtil.getDisplayName(userBean));
                            // Constant.isChangeHead is a global flag set after any successful
                            // nickname or avatar update.
                            Constant.isChangeHead = true;
                            super.onSuccess(statusCode, headers, response);
                        }

                    }
                });
            }
        }

    }

    /**
     * 拍照
     */
    private void takePhoto(){
        Log.e("DDQ", "startPhoto");
        // Creates an empty file first so the camera has a target, and keeps its path in the field
        // for onActivityResult.
        imagePath = createImageFile();
        if (imagePath==null){
            ToastUtil.showToast(this,"创建文件失败，请打开相关权限");
        }else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//7.0以下的机型
                uri = Uri.fromFile(new File(imagePath));
            } else {
                uri = FileProvider.getUriForFile(this,"com.callevel.tourism.fileProvider",new File(imagePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1002);
        }
    }

    /**
     * 打开系统相册选择照片
     */
    private void chooseImage(){
        Log.e("DDQ","showFileChooser");
        // ACTION_PICK over external images, wrapped in a chooser; the result returns with code
        // 1003 and a content URI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    1003);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建一个文件
     */
    private String createImageFile(){

        // A folder under the external storage root; the result of mkdirs is ignored, and a failure
        // shows up later when createNewFile throws.
        String path = Environment.getExternalStorageDirectory()+"/tourism/";
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String imagePath = path+ToastUtil.generateFileName();
        File dest = new File(imagePath);
        try {
            // createNewFile returns false if the file already exists and the path is still
            // returned; only an IOException makes the method return null.
            dest.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;
        }
        return imagePath;
    }

    /**
     * 上传图片
     */
    private void uploadAvatar(File file){
        requestParams = new RequestParams();

        try {
            // The file becomes the multipart part "avatar"; if it is missing, the exception is
            // caught and the request still goes out without it.
            requestParams.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        requestParams.put("access_token", Constant.token);

        httpClient.put("http://api.example/v1/users/avatar", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                Log.e("DDQ", statusCode + ", " + throwable);

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("DDQ", "" + response
                );

                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    if (jsonObject.has("meta")) {
                        String meta = jsonObject.getString("meta");
                        JSONObject object = new JSONObject(meta);
                        userBean = gson.fromJson(object.optString("infos"), UserBean.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (userBean != null) {
                    nameView.setText(ToastUtil.getDisplayName(userBean));
                    // Only a non-null avatar URL replaces avatarUrl; Glide then loads it without
                    // animation, showing t_pic while loading.
                    if (userBean.getAvatar().getUrl()!=null){
                        avatarUrl = userBean.getAvatar().getUrl();
                    }
                    Glide.with(context).load(avatarUrl).dontAnimate().placeholder(R.mipmap.t_pic).into(avatarView);
                    Constant.isChangeHead = true;
                    // Setting isWxIconChange makes later profile fetches take the avatar from the
                    // profile instead of the first social account.
                    getSharedPreferences("tourism", MODE_PRIVATE).edit().putBoolean("isWxIconChange",true).apply();
                    super.onSuccess(statusCode, headers, response);
                }
            }
        });
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Fires whenever the text becomes exactly 7 characters long, for example when the 7th
            // character is typed or when an 8-character text is cut to 7.
            if (editable.toString().length() == 7) {
                ToastUtil.showToast(InformationActivity.this, "昵称最多" + "只能输入7位哦~");
            }
        }
    };

    @Override
    public void onClick(View view) {
        // The item handlers start the action first and then dismiss the dialog; the nickname save
        // is asynchronous, so the dialog closes before the server replies.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ifm_rl_name:
                nameDialog.show();
                break;
            case R.id.ifm_rl_icon:
                avatarDialog.show();
                break;
            case R.id.ifm_paiitem://拍照
                takePhoto();
                avatarDialog.dismiss();
                break;
            case R.id.ifm_pictureitem://从相册选取
                chooseImage();
                avatarDialog.dismiss();
                break;
            case R.id.dicn_etSave:
                updateNickName();
                nameDialog.dismiss();
                break;
            case R.id.dicn_etdis:
                nameDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestId, boolean cached) {

        // An expired-token response triggers a token request using the stored person_id (default
        // 0) and pwd (default ""). That request uses id ERRORTOKEN, and the requestId check keeps
        // its own reply from starting another token request.
        if (response.optInt("code") == Constant.ERRORTOKEN && requestId != Constant.ERRORTOKEN) {//token失效
            //请求拿一个新token
            sendRequest(HttpMethod.GET,
                    "http://api.example/v1/wx/get_token", new String[]{
                            "person_id",
                            "password"},
                    new String[]{String.valueOf(getSharedPreferences("tourism", MODE_PRIVATE).getInt("person_id", 0)),
                            getSharedPreferences("tourism", MODE_PRIVATE).getString("pwd", "")},
                    Constant.ERRORTOKEN, null);
        } else {
            switch (requestId) {
                case 1000://用户信息请求返回

                    // The fetch reply keeps the profile directly under infos, whereas the update
                    // replies nest it under meta.infos.
                    userBean = gson.fromJson(response.optString("infos"),UserBean.class);
                    if (userBean!=null){
                        // With the flag set, the name comes from the profile's nick_name;
                        // otherwise it comes from the first social account. In both cases a
                        // missing or empty value shows "未设置".
                        if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isWxNameChange",false)) {
                            if (!TextUtils.isEmpty(userBean.getNick_name())) {
                                nameView.setText(userBean.getNick_name());
                            } else {
                                nameView.setText("未设置");
                            }
                        } else {
                            if (userBean.getSocial_accounts() != null && !userBean.getSocial_accounts().isEmpty() && !TextUtils.isEmpty(userBean.getSocial_accounts().get(0).getNickName())) {
                                nameView.setText(userBean.getSocial_accounts().get(0).getNickName());
                            } else {
                                nameView.setText("未设置");
                            }
                        }
                        // Chooses the avatar source the same way: the profile avatar once the
                        // avatar has been changed here, otherwise the first social account's
                        // avatar URL.
                        if (getSharedPreferences("tourism", MODE_PRIVATE).getBoolean("isWxIconChange",false)) {
                            if (userBean.getAvatar().getUrl()!=null){
                                avatarUrl = userBean.getAvatar().getUrl();
                            }
                            Glide.with(context).load(avatarUrl).dontAnimate().placeholder(R.mipmap.t_pic).into(avatarView);
                        } else {
                            if (userBean.getSocial_accounts() != null && !userBean.getSocial_accounts().isEmpty() && userBean.getSocial_accounts().get(0).getAvatarUrl()!=null){
                                avatarUrl = userBean.getSocial_accounts().get(0).getAvatarUrl();
                            }
                            Glide.with(context).load(avatarUrl).dontAnimate().placeholder(R.mipmap.t_pic).into(avatarView);
                        }
                        Log.e("DDQ","lujing:"+avatarUrl);
                    }

                    break;
                case Constant.ERRORTOKEN://获取新token请求返回
                    // The new token comes back in infos and is stored both in memory and in
                    // preferences before the profile is fetched again; an empty token leaves the
                    // old one in place and fetches nothing.
                    String token = response.optString("infos");
                    if (!TextUtils.isEmpty(token)){
                        Constant.token = token;
                        getSharedPreferences("tourism",MODE_PRIVATE).edit().putString("token",token).apply();
                        fetchUserInfo();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRequestFailure(String errorMsg, int requestId) {
        // Every failed request, whatever its id, shows the server or library error text as a
        // toast.
        Log.e("DDQ","访问网络失败");
        ToastUtil.showToast(this, errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On a cancelled camera capture, the empty file created in takePhoto is deleted.
        if(resultCode != RESULT_OK){//当选择返回不是RESULT_OK时取消操作
            if (requestCode == 1002){//拍照返回不成功，删除拍照创建的文件
                File file = new File(imagePath);
                if (file != null && file.exists())
                    file.delete();
            }
        }else {

            // A gallery pick is turned into a file path by querying the DATA column; without a
            // cursor, the raw URI path is used.
            if (requestCode == 1003) {
                try {
                    ContentResolver cr = this.getContentResolver();
                    imageUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = cr.query(imageUri, proj, null, null, null);
                    if (cursor == null) {
                        imagePath = imageUri.getPath();
                    } else {
                        if (cursor.moveToFirst()) {
                            imagePath = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e("DDQ",""+imagePath);
            // Both the camera and gallery results reach this point. Luban compresses the image,
            // and only a successful compression uploads the file; onError does nothing, so a
            // failed compression uploads nothing.
            if (!TextUtils.isEmpty(imagePath)) {
                //压缩后上传
                Luban.with(this).load(new File(imagePath)).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.e("DDQ","luban.file:"+file.getPath());
                        uploadAvatar(file);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
            }
        }
    }
}

/*
 * Drives the "me" screen: it shows the user's name, avatar and signature, and routes each menu row
 * either to its screen or to the login screen. On creation it may fetch a fresh token from the
 * stored person_id and pwd. That reply sets the login flags and triggers loadUserInfo, whose reply
 * (request code 1000) fills the header views. The "isWxNameChange" and "isWxIconChange"
 * preferences decide whether the name and avatar come from the user's own profile or from the
 * first social account. onResume reloads the profile each time when logged in, or resets the
 * header to the logged-out look.
 */
package com.callevel.tourism.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callevel.tourism.R;
import com.callevel.tourism.activity.person.CollectActivity;
import com.callevel.tourism.activity.person.EvaluateActivity;
import com.callevel.tourism.activity.person.IndentActivity;
import com.callevel.tourism.activity.person.SettingActivity;
import com.callevel.tourism.activity.person.WishActivity;
import com.callevel.tourism.activity.setting.InformationActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.base.BaseFragment;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.UserBean;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

/**
 * 我
 */
public class PersonFragment extends BaseFragment {

    private View rootView;
    private ImageView settingView;
    private Intent intent;
    private ImageView iconView;
    private TextView nameView;
    private TextView signatureView;
    private RelativeLayout informationLayout;
    private RelativeLayout indentLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout wishLayout;
    private RelativeLayout evaluateLayout;
    private UserBean user;
    /**
     * Starts empty and only changes when a profile reply gives a URL, so a later reply without one
     * keeps the previous value; it is also passed to EvaluateActivity.
     */
    private String avatarUrl="";

    private void initContentView() {
        // This check treats a missing "isLogin" key as true, unlike every other check in this
        // class, so stored credentials alone are enough to fetch a token.
        if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin",true)){
            // A token is requested only when person_id is nonzero and pwd is not empty.
            if (getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getInt("person_id",0)!=0&&!getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getString("pwd","").isEmpty()){
                sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
            }
        }
        settingView = (ImageView) rootView.findViewById(R.id.person_iv_setting);
        iconView = (ImageView) rootView.findViewById(R.id.person_icon);
        nameView = (TextView) rootView.findViewById(R.id.person_tv_name);
        signatureView = (TextView) rootView.findViewById(R.id.person_tv_signature);
        informationLayout = (RelativeLayout) rootView.findViewById(R.id.person_rl_information);
        indentLayout = (RelativeLayout) rootView.findViewById(R.id.person_rl_indent);
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.person_rl_collect);
        wishLayout = (RelativeLayout) rootView.findViewById(R.id.person_rl_wish);
        evaluateLayout = (RelativeLayout) rootView.findViewById(R.id.person_rl_evaluate);
        //判断是否登录，获取用户信息
        if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
            //已登录
            loadUserInfo();
        } else {
            nameView.setText("未登录");
        }

        // Logs the "wx_avatar_img" extra of the host activity's intent.
        Log.e("DDQ","wx_avatar_img:"+getActivity().getIntent().getStringExtra("wx_avatar_img"));

    }

    private void initListeners() {
        //设置
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read from preferences on every click, so a login or logout
                // elsewhere takes effect without rebuilding this fragment.
                if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    //已登录,进入设置页面
                    intent=new Intent(getActivity(),SettingActivity.class);
                    // The phone number is passed only after a profile reply has filled user.
                    if (user!=null){
                        intent.putExtra("phone",user.getTelphone());
                    }
                    if (intent!=null){
                        startActivity(intent);
                    }
                } else {
                    //未登录,进入登录页面(新)
                    startActivity(new Intent(activity, NewLoginActivity.class));
                }
            }
        });
        //个人资料
        informationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    //已登录
                    startActivity(new Intent(getActivity(), InformationActivity.class));
                } else {
                    //未登录,进入登录页面（新）
                    startActivity(new Intent(activity,NewLoginActivity.class));
                }
            }
        });
        //订单
        indentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    //已登录
                    startActivity(new Intent(getActivity(), IndentActivity.class));
                } else {
                    //未登录，进入登录页面（新）
                    startActivity(new Intent(activity,NewLoginActivity.class));
                }
            }
        });
        //收藏
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    //已登录
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                } else {
                    //未登录
                    startActivity(new Intent(activity, NewLoginActivity.class));
                }
            }
        });
        //心愿清单
        wishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
                    //已登录
                    startActivity(new Intent(getActivity(), WishActivity.class));
                } else {
                    //未登录
                    startActivity(new Intent(activity, NewLoginActivity.class));
                }
            }
        });
        //评价
        evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getBoolean("isLogin",false)){
                    //已登录
                    intent = new Intent(getActivity(), EvaluateActivity.class);
                    // Passes the name as it is currently shown, which can be the "未设置" placeholder
                    // if no nickname was found.
                    intent.putExtra("name",nameView.getText().toString().trim());
                    // Can still be an empty string if no profile reply has supplied an avatar URL.
                    intent.putExtra("icon",avatarUrl);
                    startActivity(intent);
                }else {
                    //未登录，跳转登录页面
                    startActivity(new Intent(activity,NewLoginActivity.class));
                }
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.person_fragment, null);
        // initContentView must run first, because it looks up the views that initListeners
        // attaches to.
        initContentView();
        initListeners();
        return rootView;
    }

    @Override
    protected void onTextResponse(String result, int requestCode) {

    }

    @Override
    protected void onJsonResponse(JSONObject result, int requestCode, boolean isFromCache) {
        //当access_token过期时，自动去获取新的access_token
        if (result.optInt("code") == Constant.ERRORTOKEN && requestCode != Constant.ERRORTOKEN) {
            sendRequest(HttpMethod.GET, "http://api.example/v1/wx/get_token", new String[]{"person_id", "password"}, new String[]{getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getInt("person_id", 0) + "", getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getString("pwd", "")}, Constant.ERRORTOKEN, null);
        } else {
            switch (requestCode) {
                //获取用户信息
                case 1000:
                    Log.e("userInfo", "" + result);
                    // The profile arrives in "infos"; if it is missing, user is null and the
                    // header views keep their previous content.
                    user = new Gson().fromJson(result.optString("infos"), UserBean.class);
                    if (user != null) {
                        // When "isWxNameChange" is true the profile's nick_name is shown;
                        // otherwise the first social account's nickname is shown; either falls
                        // back to "未设置".
                        if (getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getBoolean("isWxNameChange",false)){
                            if (!TextUtils.isEmpty(user.getNick_name())) {
                                nameView.setText(user.getNick_name());
                            } else {
                                nameView.setText("未设置");
                            }
                        }else{
                            if (user.getSocial_accounts() != null && !user.getSocial_accounts().isEmpty() && !TextUtils.isEmpty(user.getSocial_accounts().get(0).getNickName())) {
                                nameView.setText(user.getSocial_accounts().get(0).getNickName());
                            } else {
                                nameView.setText("未设置");
                            }
                        }
                        // The same preference switch applies to the avatar: "isWxIconChange" true
                        // uses the profile avatar, otherwise the first social account's avatar
                        // URL.
                        if (getActivity().getSharedPreferences("tourism",Context.MODE_PRIVATE).getBoolean("isWxIconChange",false)){
                            //读取头像地址
                            if (user.getAvatar().getUrl() != null) {
                                avatarUrl = user.getAvatar().getUrl();

                            }
                        }else{
                            //读取头像地址
                            if (user.getSocial_accounts() != null && !user.getSocial_accounts().isEmpty() && user.getSocial_accounts().get(0).getAvatarUrl()!=null){
                                avatarUrl=user.getSocial_accounts().get(0).getAvatarUrl();
                            }
                        }
                        // Glide shows t_pic while loading avatarUrl into the icon.
                        Glide.with(activity).load(avatarUrl).dontAnimate().placeholder(R.mipmap.t_pic).into(iconView);
                        if (!TextUtils.isEmpty(user.getDetails())) {
                            signatureView.setText(user.getDetails());
                        } else {
                            signatureView.setText("不知道说些什么");
                        }
                    }
                    break;
                //获取access_token
                case Constant.ERRORTOKEN:
                    String token = result.optString("infos");
                    if (!TextUtils.isEmpty(token)) {
                        Constant.token = token;
                        // Receiving a token marks the user as logged in, both in memory and in
                        // preferences, before the profile is requested.
                        Constant.isLogin = true;
                        getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit().putString("token", token).putBoolean("isLogin", true).apply();
                        loadUserInfo();
                    }
                    break;
            }
        }
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {
        // The reply to this request is handled under request code 1000, which fills the name,
        // avatar and signature.
        sendRequest(HttpMethod.GET, "http://api.example/v1/users", new String[]{"access_token"}, new String[]{Constant.token}, 1000, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so changes made on the settings or information
        // screens show up on return.
        if (getActivity().getSharedPreferences("tourism", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
            loadUserInfo();
        } else {
            // The logged-out state shows the default t_pic icon and the "未登录" label.
            Glide.with(activity).load(R.mipmap.t_pic).dontAnimate().placeholder(R.mipmap.t_pic).into(iconView);
            nameView.setText("未登录");
        }
    }
}

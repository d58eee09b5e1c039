/*
 * Receives WeChat SDK callbacks for login and share. The launching intent, or a later one
 * delivered to the running instance, is handed to Constant.api, which calls back onReq or onResp.
 * onResp sends a successful login on to phone binding and announces a successful share over
 * EventBus. The screen then closes whatever the outcome.
 */
package com.callevel.tourism.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callevel.tourism.activity.user.BindphoneActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxShareEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录、分享的回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before that delivery is
        // handled.
        setIntent(intent);
        Constant.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                //授权成功，绑定手机号
                Intent intent = new Intent(this, BindphoneActivity.class);
                // The authorization code is passed under the extra key sessionid.
                intent.putExtra("sessionid", ((SendAuth.Resp) resp).code);
                startActivity(intent);
            } else if (resp instanceof SendMessageToWX.Resp) {
                //分享成功
                EventBus.getDefault().post(new WxShareEvent(-1));
            }
        }
        // Cancelled, denied and failed responses reach this point with no other action.
        finish();
    }
}

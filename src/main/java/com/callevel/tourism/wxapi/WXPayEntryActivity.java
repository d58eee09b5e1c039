/*
 * Receives WeChat pay results through Constant.api, records success in the static flag
 * Constant.isWxPay for other screens to check, then closes.
 */
package com.callevel.tourism.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callevel.tourism.config.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付的回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Same handling for a result delivered to an already running instance.
        Constant.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //支付成功，回到订单页面后跳转订单详情
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only success sets the flag; cancel and failure leave it unchanged, and nothing here
            // resets it.
            Constant.isWxPay = true;
        }
        finish();
    }
}

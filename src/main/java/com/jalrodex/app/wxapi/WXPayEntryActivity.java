/*
 * A screen with no layout that hands its intent to the cashier's WeChat API object and closes at
 * once. The API calls back onResp, which posts true only when the error code is ERR_OK.
 */
package com.jalrodex.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jalrodex.bmall.cashier.CashierPresenter;
import com.jalrodex.common.eventBus.WXPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this with the pay result; it is passed to the cashier as a WXPayEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CashierPresenter.getWXApi().handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Incoming requests are ignored; only responses lead to an event.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXPayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK));
    }
}

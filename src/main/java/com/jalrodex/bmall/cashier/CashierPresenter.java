/*
 * Loads the checkout summary and starts payments for the cashier view. Each payment first requests
 * a signature from the server with the payId and optional point amount, then hands it to the
 * matching SDK. Alipay runs on a worker thread and reports its status through a main-looper
 * Handler to paySuccess, while WeChat requests are only sent from here and their outcome reaches
 * the activity separately. One WeChat API object is shared by all instances through getWXApi.
 * setActivity must be called before payByAlipay because the Alipay task is built from that
 * activity.
 */
package com.jalrodex.bmall.cashier;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalrodex.bmall.cashier.alipay.PayResult;
import com.jalrodex.common.init.CommonInit;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.common.util.XMToast;

import java.util.HashMap;
import java.util.Map;

public class CashierPresenter extends BasePresenter<ICashierView> {

    /**
     * Static so every presenter shares one WeChat API object, created on first use by getWXApi.
     */
    private static IWXAPI wxapi;

    private static final String WX_APPID = "YOUR_WX_APP_ID";

    private static final int MSG_ALIPAY = 1;
    private static final int MSG_WXIPAY = 2;
    private Activity activity;


    /**
     * Synchronized so two callers cannot both see null and create and register the API twice.
     */
    public static synchronized IWXAPI getWXApi() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(CommonInit.getAppContext(), WX_APPID, true);
            wxapi.registerApp(WX_APPID);
        }

        return wxapi;
    }

    /**
     * Bound to the main looper so the Alipay result produced on the worker thread reaches the view
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ALIPAY:
                    String status = (String) msg.obj;
                    // Only the status string "9000" counts as success here; any other value,
                    // including null, shows a failure toast and the view is not notified.
                    if ("9000".equals(status)) {
                        XMToast.makeText("支付成功", Toast.LENGTH_SHORT).show();
                        getView().paySuccess();
                    } else {
                        XMToast.makeText("支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity is kept for AliPayRunnable, which needs it to build the PayTask.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the first-load progress, sends orders plus from and type only when they are non-empty,
     * and hands the result or error to the view.
     */
    protected void loadData(String orders, String from, String type) {
        showFirstProgress();
        Map<String, String> params = new HashMap<>();
        params.put("orders", orders);
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        networkRequest.get(UrlName.CASHIER, params, true, new NetworkCallback<CashierBean>() {
            @Override
            public void onSuccess(CashierBean response) {
                getView().onLoadSuccess(response, true);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    /**
     * Sends only the orders value; on success the view runs the same paySuccess path as a
     * successful Alipay payment.
     */
    public void payByBalance(String orders) {
        Map<String, String> params = new HashMap<>();
        params.put("orders", orders);
        showProgress();
        networkRequest.get(UrlName.CASHIER_BALANCEPAY, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                getView().paySuccess();
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    /**
     * Asks the server to sign the order with payId and an optional point value, then starts the
     * Alipay SDK with that sign on a new thread.
     */
    public void payByAlipay(String payId, String point) {
        Map<String, String> params = new HashMap<>();
        params.put("payId", payId);

        if (!TextUtils.isEmpty(point)) {
            params.put("point", point);
        }

        showProgress();
        networkRequest.get(UrlName.CASHIER_ALIPAYSIGN, params, true, new NetworkCallback<AliPaySignResult>() {
            @Override
            public void onSuccess(AliPaySignResult response) {
                // PayTask.pay blocks until the payment flow returns, so it runs off the main
                // thread; the thread is kept so detachView can interrupt it.
                aliPayThread = new Thread(new AliPayRunnable(response.getSign()));
                aliPayThread.start();
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    private Thread aliPayThread;

    private class AliPayRunnable implements Runnable {

        private String orderInfo;

        public AliPayRunnable(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            // Runs on the worker thread; the raw result string is parsed into PayResult and only
            // its status is passed to the Handler.
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(orderInfo, true);
            PayResult r = new PayResult(result);
            Message msg = Message.obtain();
            msg.what = MSG_ALIPAY;
            msg.obj = r.getResultStatus();
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the WeChat signature fields for payId and the optional point value and copies them
     * one by one into a PayReq.
     */
    public void payByWXPay(String payId, String point) {
        Map<String, String> params = new HashMap<>();
        params.put("payId", payId);

        if (!TextUtils.isEmpty(point)) {
            params.put("point", point);
        }

        showProgress();
        networkRequest.get(UrlName.CASHIER_WXPAYSIGN, params, true, new NetworkCallback<WXPaySignResult>() {
            @Override
            public void onSuccess(WXPaySignResult response) {
                PayReq request = new PayReq();
                request.appId = response.getSign().getAppid();
                request.partnerId = response.getSign().getPartnerid();
                request.prepayId = response.getSign().getPrepayid();
                request.packageValue = response.getSign().getPackageX();
                request.nonceStr = response.getSign().getNoncestr();
                request.timeStamp = response.getSign().getTimestamp();
                request.sign = response.getSign().getSign();
                request.extData = "app data";
                // Only dispatches the request; the payment result is not handled in this class.
                CashierPresenter.getWXApi().sendReq(request);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    /**
     * Removing pending messages stops a late Alipay result from reaching a view that has already
     * been detached.
     */
    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        handler.removeMessages(MSG_ALIPAY);
        handler.removeMessages(MSG_WXIPAY);
        if (aliPayThread != null) { aliPayThread.interrupt(); }
    }
}

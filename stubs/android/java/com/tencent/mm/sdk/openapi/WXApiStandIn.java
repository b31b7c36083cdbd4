// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI, which is not served. Billing: pay answers unpaid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Answers as WeChat does, by starting an activity of the app with an explicit Intent whose extra
 * {@value #ERR_CODE} (int) holds the answer's errCode; that activity hands the Intent to
 * {@link #handleIntent}, which calls the handler's onResp.
 * <ul>
 * <li>A complete {@link PayReq} (every field but extData non-empty) is answered to
 * {@code <package name>.wxapi.WXPayEntryActivity} (flag NEW_TASK) with ERR_USER_CANCEL, or ERR_OK when
 * {@link #paid} is set.</li>
 * <li>A {@link SendMessageToWX.Req} sharing a web page (non-empty URL, thumbData at most 64 KB), sent
 * through an API created with an Activity, is kept in {@link #lastShare} and answered ERR_OK to that
 * activity's own class (flag SINGLE_TOP: the running activity gets it in onNewIntent).</li>
 * </ul>
 * Any other request is refused: sendReq returns false and no answer comes.
 */
public class WXApiStandIn implements IWXAPI {
    static final String ERR_CODE = "_wxapi_baseresp_errcode";
    /** Set by tests only: pay requests then answer ERR_OK instead of ERR_USER_CANCEL. */
    public static boolean paid;
    /** The last share WeChat accepted. */
    public static SendMessageToWX.Req lastShare;

    private final Context context;
    private final String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        return !TextUtils.isEmpty(appId) && appId.equals(this.appId);
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent answer;
        int errCode = BaseResp.ErrCode.ERR_OK;
        if (req instanceof PayReq && isComplete((PayReq) req)) {
            answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!paid) {
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
        } else if (req instanceof SendMessageToWX.Req && context instanceof Activity
                && isWebPage(((SendMessageToWX.Req) req).message)) {
            lastShare = (SendMessageToWX.Req) req;
            answer = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            return false;
        }
        context.startActivity(answer.putExtra(ERR_CODE, errCode));
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, 0);
        handler.onResp(resp);
        return true;
    }

    private static boolean isComplete(PayReq r) {
        for (String field : new String[]{r.appId, r.partnerId, r.prepayId, r.packageValue, r.nonceStr, r.timeStamp, r.sign}) {
            if (TextUtils.isEmpty(field)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWebPage(WXMediaMessage m) {
        return m != null && m.mediaObject != null && !TextUtils.isEmpty(m.mediaObject.webpageUrl)
                && (m.thumbData == null || m.thumbData.length <= 65536);
    }
}

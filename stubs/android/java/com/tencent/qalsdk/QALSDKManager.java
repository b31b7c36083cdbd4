// Stand-in for the Tencent IM SDK's channel layer (not served); state lives in com.tencent.TIMStandIn.
package com.tencent.qalsdk;

import android.content.Context;

import com.tencent.TIMStandIn;

public class QALSDKManager {
    private static final QALSDKManager instance = new QALSDKManager();

    public static QALSDKManager getInstance() {
        return instance;
    }

    /** The service runs in this process, so every environment is the same one. */
    public void setEnv(int env) {
    }

    public void init(Context ctx, int sdkAppId) {
        TIMStandIn.qalInit();
    }
}

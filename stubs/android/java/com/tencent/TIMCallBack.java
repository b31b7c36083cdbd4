// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}

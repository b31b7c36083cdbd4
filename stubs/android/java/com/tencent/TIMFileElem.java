// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** A file held by the service. No call of the app sends one, so none is ever made. */
public class TIMFileElem extends TIMElem {
    private String uuid;
    private byte[] data;

    TIMFileElem() {
        super(TIMElemType.File);
    }

    public String getUuid() {
        return uuid;
    }

    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMStandIn.download(data, cb);
    }
}

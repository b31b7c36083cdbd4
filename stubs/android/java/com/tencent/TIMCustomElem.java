// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] ext;
    String desc;

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }

    public String getDesc() {
        return desc;
    }
}

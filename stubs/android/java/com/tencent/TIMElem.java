// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** Takes what the element refers to into the service's memory when it is sent; false if that cannot be read. */
    boolean upload() {
        return true;
    }
}

// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.List;

public class TIMSNSSystemElem extends TIMElem {
    private final TIMSNSSystemType subType;
    private final List<TIMSNSChangeInfo> changeInfoList;

    TIMSNSSystemElem(TIMSNSSystemType subType, List<TIMSNSChangeInfo> changeInfoList) {
        super(TIMElemType.SNSTips);
        this.subType = subType;
        this.changeInfoList = changeInfoList;
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    public List<TIMSNSChangeInfo> getChangeInfoList() {
        return changeInfoList;
    }
}

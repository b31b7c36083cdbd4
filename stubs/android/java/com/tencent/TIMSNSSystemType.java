// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public enum TIMSNSSystemType {
    TIM_SNS_SYSTEM_ADD_FRIEND, TIM_SNS_SYSTEM_DEL_FRIEND
}

// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE, TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE, TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE
}

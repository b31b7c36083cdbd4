// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public enum TIMFriendAllowType {
    TIM_FRIEND_NEED_CONFIRM
}

// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}

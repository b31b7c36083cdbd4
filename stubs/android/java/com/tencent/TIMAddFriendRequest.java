// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public class TIMAddFriendRequest {
    String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}

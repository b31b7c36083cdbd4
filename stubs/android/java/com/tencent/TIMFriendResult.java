// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** Result of a friendship operation for one user (the app reads none of its fields). */
public class TIMFriendResult {
}

// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** Result for one member of an invite or removal (the app reads none of its fields). */
public class TIMGroupMemberResult {
}

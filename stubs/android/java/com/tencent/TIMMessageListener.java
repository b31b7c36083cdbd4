// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to stop the batch from reaching the listeners added after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}

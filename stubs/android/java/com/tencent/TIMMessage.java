// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** A message as one user holds it: the sender's copy and each receiver's copy share the elements. */
public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    TIMConversation conversation;
    String sender;
    boolean self;
    long time;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    /** 0 = added; 1 for a null element. */
    public int addElement(TIMElem e) {
        if (e == null) {
            return 1;
        }
        elems.add(e);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public boolean isSelf() {
        return self;
    }

    /** Seconds since the epoch at sending; 0 before. */
    public long timestamp() {
        return time;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMMessageStatus status() {
        return status;
    }
}

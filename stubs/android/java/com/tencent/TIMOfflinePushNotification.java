// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/** A message that reached this device's last user while nobody was logged in. */
public class TIMOfflinePushNotification {
    private final String senderIdentifier;
    private final String content;
    private final byte[] ext;
    private final TIMConversationType conversationType;

    TIMOfflinePushNotification(String senderIdentifier, String content, byte[] ext, TIMConversationType conversationType) {
        this.senderIdentifier = senderIdentifier;
        this.content = content;
        this.ext = ext;
        this.conversationType = conversationType;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExt() {
        return ext;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }
}

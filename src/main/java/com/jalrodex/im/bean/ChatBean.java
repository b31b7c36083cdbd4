/*
 * Holds one element of a TIM message together with the message fields needed to show it in a chat
 * list. The static factory is the only way to build one, because the constructor is private. After
 * creation each field can be replaced through its setter on its own, so the fields can drift apart
 * from the wrapped message.
 */
package com.jalrodex.im.bean;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public class ChatBean {
    private TIMMessage message;
    private TIMElem elem;
    private TIMConversationType type;
    private String sender;
    private long time;
    private boolean isSelf;
    private TIMMessageStatus status;

    /**
     * Picks the element at index and copies sender, time, self flag, status and conversation type
     * from the message. The message must already belong to a conversation, because its type is
     * read at creation. A message with three elements needs three beans, with index 0, 1 and 2.
     */
    public static ChatBean create(TIMMessage message, int index){
        ChatBean chatBean = new ChatBean();
        chatBean.setMessage(message);
        chatBean.setElem(message.getElement(index));
        chatBean.setSelf(message.isSelf());
        chatBean.setTime(message.timestamp());
        chatBean.setType(message.getConversation().getType());
        chatBean.setSender(message.getSender());
        chatBean.setStatus(message.status());
        return chatBean;
    }

    private ChatBean(){

    }

    public TIMElem getElem() {
        return elem;
    }

    public void setElem(TIMElem elem) {
        this.elem = elem;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public TIMMessageStatus getStatus() {
        return status;
    }

    public void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }
}

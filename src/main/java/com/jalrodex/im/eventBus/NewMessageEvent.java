package com.jalrodex.im.eventBus;

/**
 * 接收消息变化事件
 */
public class NewMessageEvent {
}

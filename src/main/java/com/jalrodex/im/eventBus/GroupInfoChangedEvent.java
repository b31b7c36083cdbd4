package com.jalrodex.im.eventBus;

/**
 * 群信息改变事件
 */
public class GroupInfoChangedEvent {
}

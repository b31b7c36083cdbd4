/*
 * Event object that carries only the id of the affected group.
 */
package com.jalrodex.im.eventBus;

/**
 * 群成员数量改变事件
 */
public class MembersCountChangeEvent {

    /**
     * Public and mutable, set once by the constructor.
     */
    public String groupId;

    public MembersCountChangeEvent(String groupId) {
        this.groupId = groupId;
    }
}

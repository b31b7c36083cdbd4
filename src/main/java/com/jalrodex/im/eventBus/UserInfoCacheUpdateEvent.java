/*
 * Empty event object; it holds no data, so subscribers act on its type.
 */
package com.jalrodex.im.eventBus;

public class UserInfoCacheUpdateEvent {
    public UserInfoCacheUpdateEvent() {
    }
}

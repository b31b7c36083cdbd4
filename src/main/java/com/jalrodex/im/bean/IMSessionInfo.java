package com.jalrodex.im.bean;

/**
 * What IM_SESSION_INFO tells of a chat: its title and the link of the peer's profile or the group's info.
 */
public class IMSessionInfo {
    private String name;
    private String link;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}

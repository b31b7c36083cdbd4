/*
 * Event object carrying a single hbId string, fixed when the event is built.
 */
package com.ixlarex.hongbao.eventBus;

public class HongBaoCommentEvent {

    public String hbId;

    public HongBaoCommentEvent(String hbId) {
        this.hbId = hbId;
    }
}

/*
 * Event object carrying a link string, given when the event is built.
 */
package com.ixlarex.hongbao.eventBus;

public class SplashClickEvent {
    public String link;

    public SplashClickEvent(String link) {
        this.link = link;
    }
}

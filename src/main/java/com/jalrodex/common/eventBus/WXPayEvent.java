/*
 * Message type that carries a payment outcome as a success flag.
 */
package com.jalrodex.common.eventBus;

public class WXPayEvent {
    public boolean success;

    public WXPayEvent(boolean success) {
        this.success = success;
    }
}

/*
 * Message type that carries a payment outcome as a success flag.
 */
package com.jalrodex.common.eventBus;

public class PayResultEvent {
    public boolean success;

    public PayResultEvent(boolean success) {
        this.success = success;
    }
}

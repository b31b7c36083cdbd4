/*
 * Message type that carries a new name string to its receivers.
 */
package com.jalrodex.common.eventBus;

public class ModifyNameEvent {
    public String name;

    public ModifyNameEvent(String name) {
        this.name = name;
    }
}

/*
 * Empty event object that carries no data; subscribers act on its type alone.
 */
package com.jalrodex.im.eventBus;

public class ContactChangeEvent {
    public ContactChangeEvent() {
    }
}

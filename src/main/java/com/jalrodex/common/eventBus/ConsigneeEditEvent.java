/*
 * An event with no data; its type alone is the signal.
 */
package com.jalrodex.common.eventBus;

public class ConsigneeEditEvent {
}

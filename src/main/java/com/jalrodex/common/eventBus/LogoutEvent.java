/*
 * Message type with no fields; receiving it is the whole signal.
 */
package com.jalrodex.common.eventBus;

public class LogoutEvent {
}

/*
 * Carries no fields; its type alone identifies the event.
 */
package com.teldera.salescentre.setting.event;

public class ChangeUserNameEvent {
}

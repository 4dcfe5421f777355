/*
 * Carries no fields; AccountSecurityFragment reloads user info when it arrives.
 */
package com.teldera.salescentre.setting.model;

public class ChangeMobileEvent {
}

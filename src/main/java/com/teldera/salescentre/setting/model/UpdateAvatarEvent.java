/*
 * Result of an avatar update posted by UserAvatarManager; avatarUrl is set only on success and
 * otherwise stays null.
 */
package com.teldera.salescentre.setting.model;

public class UpdateAvatarEvent {

    public boolean success;
    public String avatarUrl;

    public UpdateAvatarEvent(boolean success) {
        this.success = success;
    }

    public UpdateAvatarEvent(boolean success, String avatarUrl) {
        this.success = success;
        this.avatarUrl = avatarUrl;
    }
}

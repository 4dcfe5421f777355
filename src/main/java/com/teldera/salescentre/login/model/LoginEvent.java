/*
 * Carries the progress of one login attempt to event bus subscribers: the status-only constructor
 * serves start and failure, and the full one adds the data a success delivers.
 */
package com.teldera.salescentre.login.model;

public class LoginEvent {

    /**
     * Values for status; subscribers switch on these three codes.
     */
    public static final int LOGIN_START = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int LOGIN_SUCCESS = 3;

    public int status;
    public int hasPassword;
    public String mallListStr;
    public String storeListStr;
    public boolean isBrandUser;

    public LoginEvent(int status) {
        this.status = status;

    }

    public LoginEvent(int status, int hasPassword, String mallListStr, String storeListStr, boolean isBrandUser) {
        this.status = status;
        this.hasPassword = hasPassword;
        this.mallListStr = mallListStr;
        this.storeListStr = storeListStr;
        this.isBrandUser = isBrandUser;
    }
}

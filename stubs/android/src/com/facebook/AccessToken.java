// Plain stand-in for the Facebook SDK's AccessToken that lets the app's code run; the real service is not
// available here. A token holds the account entered on the stand-in sign-in screen (FacebookActivity).
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    final String firstName;
    final String lastName;
    final String email;

    public AccessToken(String token, String userId, String firstName, String lastName, String email, Date expires) {
        this.token = token;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /** The account's value for a Graph "me" field, or null when the account has none. */
    String field(String name) {
        switch (name) {
            case "id": return userId;
            case "first_name": return firstName;
            case "last_name": return lastName;
            case "name": return (firstName + " " + lastName).trim();
            case "email": return email;
            default: return null; // the stand-in form collects nothing else (no gender)
        }
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expires:" + expires + "}";
    }
}

// Plain stand-in for Google Sign-In's GoogleSignInAccount that lets the app's code run; the real service is not
// available here. Holds the account entered on the stand-in screen SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String givenName, String familyName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        String name = ((givenName != null ? givenName : "") + " " + (familyName != null ? familyName : "")).trim();
        return name.isEmpty() ? null : name;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}

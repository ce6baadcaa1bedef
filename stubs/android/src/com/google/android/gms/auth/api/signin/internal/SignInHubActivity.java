// Plain stand-in for the Google sign-in screen that lets the app's code run; the real service is not available
// here. The form (standin.SignInFormActivity) asks for given name, family name and e-mail, filled in with the last
// account when there is one; the e-mail comes back only when the options asked for it.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import standin.SignInFormActivity;

public class SignInHubActivity extends SignInFormActivity {
    /** Start extra: whether the e-mail is returned with the account. */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.standin.REQUEST_EMAIL";
    public static final String EXTRA_ID = "com.google.android.gms.auth.standin.ID";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.standin.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.standin.FAMILY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.standin.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.standin.PHOTO_URL";
    public static final String TITLE = "Google sign-in (stand-in)";

    @Override
    protected String[] texts() {
        return new String[]{TITLE, null, "Given name", "Family name"};
    }

    @Override
    protected String[] prefilled() {
        Intent start = getIntent();
        return new String[]{start.getStringExtra(EXTRA_GIVEN_NAME), start.getStringExtra(EXTRA_FAMILY_NAME),
                start.getStringExtra(EXTRA_EMAIL)};
    }

    @Override
    protected Intent account(String id, String givenName, String familyName, String email) {
        Intent result = new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_GIVEN_NAME, givenName)
                .putExtra(EXTRA_FAMILY_NAME, familyName);
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) result.putExtra(EXTRA_EMAIL, email);
        return result;
    }
}

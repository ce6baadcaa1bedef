// Plain stand-in for the Facebook sign-in screen that lets the app's code run; the real service is not available
// here. The form (standin.SignInFormActivity) asks for first name, last name and e-mail, and lists the permissions
// asked for.
package com.facebook;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import standin.SignInFormActivity;

public class FacebookActivity extends SignInFormActivity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
    public static final String EXTRA_ID = "com.facebook.standin.ID";
    public static final String EXTRA_FIRST_NAME = "com.facebook.standin.FIRST_NAME";
    public static final String EXTRA_LAST_NAME = "com.facebook.standin.LAST_NAME";
    public static final String EXTRA_EMAIL = "com.facebook.standin.EMAIL";
    public static final String TITLE = "Facebook sign-in (stand-in)";

    @Override
    protected String[] texts() {
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        String asked = permissions == null || permissions.isEmpty() ? null : "Requested: " + TextUtils.join(", ", permissions);
        return new String[]{TITLE, asked, "First name", "Last name"};
    }

    @Override
    protected String[] prefilled() {
        return new String[3];
    }

    @Override
    protected Intent account(String id, String firstName, String lastName, String email) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_FIRST_NAME, firstName)
                .putExtra(EXTRA_LAST_NAME, lastName).putExtra(EXTRA_EMAIL, email);
    }
}

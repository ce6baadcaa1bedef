// Plain stand-in for Google Sign-In's GoogleSignInClient that lets the app's code run; the real service is not
// available here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** An explicit Intent for the stand-in sign-in screen, filled in with the last signed-in account if any. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.requestEmail);
        GoogleSignInAccount last = GoogleSignIn.lastAccount;
        if (last != null) {
            intent.putExtra(SignInHubActivity.EXTRA_GIVEN_NAME, last.getGivenName())
                    .putExtra(SignInHubActivity.EXTRA_FAMILY_NAME, last.getFamilyName())
                    .putExtra(SignInHubActivity.EXTRA_EMAIL, last.getEmail());
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}

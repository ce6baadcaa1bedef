// Plain stand-in for the Facebook SDK's LoginManager that lets the app's code run; the real service is not
// available here. Log-in opens the stand-in screen FacebookActivity; its result becomes the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB00;
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_ID)) {
            // The token string is a random UUID made on the device, not one issued by Facebook,
            // and its expiry is fixed at sixty days from now.
            AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                    data.getStringExtra(FacebookActivity.EXTRA_ID),
                    data.getStringExtra(FacebookActivity.EXTRA_FIRST_NAME),
                    data.getStringExtra(FacebookActivity.EXTRA_LAST_NAME),
                    data.getStringExtra(FacebookActivity.EXTRA_EMAIL),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        } else if (callback != null) {
            callback.onError(new FacebookException("Sign-in returned no account"));
        }
        return true;
    }
}

// Plain stand-in for the Facebook SDK's FacebookCallback that lets the app's code run; the real service is not
// available here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

// Plain stand-in for the Facebook SDK's CallbackManager that lets the app's code run; the real service is not
// available here. The hosting Activity forwards its onActivityResult calls here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when a callback was registered for requestCode and handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

// Stand-in for Firebase Crashlytics: nothing is reported anywhere; recorded exceptions are logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("CRASHLYTICS_STAND_IN", "recordException", throwable);
    }
}

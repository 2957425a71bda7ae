// Stand-in for Firebase Auth. Firebase can't be reached here: signing in with a Google credential
// made by the Google Sign-In stand-in signs in its local account, in memory for this process.
// Any other credential fails.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith(GoogleSignIn.ID_TOKEN_PREFIX)) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        }
        FirebaseUser user = new FirebaseUser(token.substring(GoogleSignIn.ID_TOKEN_PREFIX.length()));
        currentUser = user;
        return Tasks.forResult(() -> user);
    }
}

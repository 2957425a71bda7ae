/*
 * Signs the user into Firebase with a Google account, triggered from the Google button in the
 * given activity. start shows a progress dialog, then either reports an existing Firebase user at
 * once or launches the Google account picker. onSignInResult takes the picked account, and
 * authWithGoogle exchanges its ID token for a Firebase credential; onAuthResult reports that
 * outcome to the OnSignIn listener. isSigned and user are the state these steps share, and each
 * result path dismisses the dialog that start showed.
 */
package mic.app.gastosdecompras.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityNavClickDispatcher;

public class GoogleLogin {

    /**
     * email is the empty string on failure and whenever no Firebase user is held.
     */
    public interface OnSignIn {
        void onSigned(Boolean success, String email);
    }

    private final static String TAG = "GOOGLE_LOGIN";

    private final AppCompatActivity activity;
    private final Context context;
    private final OnSignIn listener;

    private final GoogleSignInClient client;
    private final FirebaseAuth auth;

    private FirebaseUser user;
    private boolean isSigned;
    private ProgressDialog progressDialog;

    /**
     * Must run while the activity can still register for results, normally during its creation,
     * because registerForActivityResult is called here. The layout must already contain
     * R.id.buttonGoogle, since the button is looked up and given a listener immediately.
     */
    public GoogleLogin(AppCompatActivity activity, Context context, OnSignIn listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;

        Button button = activity.findViewById(R.id.buttonGoogle);
        button.setOnClickListener(new ActivityNavClickDispatcher(this, 11));

        client = GoogleSignIn.getClient(activity, getGoogleSignInOptions());
        auth = FirebaseAuth.getInstance();

        // A Firebase session that already exists counts as signed in, so start skips the picker
        // and reports right away.
        if (auth.getCurrentUser() != null) {
            isSigned = true;
            user = auth.getCurrentUser();
        }

        // The lambda captures this instance, so the picker result reaches this object's dialog and
        // listener.
        requestSignInGoogle = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> GoogleLogin.onSignInResult(this, context, result));
    }

    private final ActivityResultLauncher<Intent> requestSignInGoogle;


    /**
     * Each call shows a new dialog and stores it in progressDialog; the signed-in branch dismisses
     * it here, and otherwise onSignInResult does.
     */
    public void start() {
        Log.i(TAG, "start()");
        showDialogProgress();
        if (isSigned) {
            listener.onSigned(true, getEmail());
            dismissDialogProgress();
        }
        else {
            Intent intent = client.getSignInIntent();
            requestSignInGoogle.launch(intent);
        }
    }

    private void authWithGoogle(GoogleSignInAccount account) {
        Log.i(TAG, "authWithGoogle()");
        if (account != null) {
            // Only the ID token is passed and the access token argument is null; the token exists
            // because getGoogleSignInOptions requested it.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(activity, task -> GoogleLogin.onAuthResult(this, task));
        } else {
            // With a null account only a toast is shown: the listener is not called.
            Toast.makeText(context, "account is null", Toast.LENGTH_LONG).show();
        }
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        // requestIdToken with the web client id is what lets authWithGoogle read
        // account.getIdToken; requestEmail adds the address to the account.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

    private void showDialogProgress() {
        progressDialog = ProgressDialog.show(context, context.getString(R.string.message_connecting),
                context.getString(R.string.message_wait));
    }

    private void dismissDialogProgress() {
        // The null check covers a dismiss before any dialog was shown.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private String getEmail() {
        String email = "";
        if (user != null)
            email = user.getEmail();
        return email;
    }

    public static void onButtonClick(GoogleLogin login, View view){
        login.start();
    }

    // Completion of the Firebase sign-in with the Google credential
    public static void onAuthResult(GoogleLogin login, Task task){
        login.dismissDialogProgress();
        // On success the current Firebase user is read again so that getEmail reports the account
        // that just signed in.
        if (task.isSuccessful()) {
            login.isSigned = true;
            login.user = login.auth.getCurrentUser();
            login.listener.onSigned(true, login.getEmail());

        }
        else {
            Throwable e = task.getException();
            if (e != null) {
                String msg = "authWithGoogle(): " + e.getMessage();
                Toast.makeText(login.context, msg, Toast.LENGTH_LONG).show();
            }
            // Failure always reports false with an empty email, whether or not an exception
            // message was shown.
            login.listener.onSigned(false, "");
        }
    }

    // Result of the Google account picker
    public static void onSignInResult(GoogleLogin login, Context context, ActivityResult activityResult){
        login.dismissDialogProgress();
        int resultCode = activityResult.getResultCode();
        Log.i(TAG, "requestSignInGoogle: " + resultCode);
        // Any other result code, such as a cancelled picker, only shows a toast, and the listener
        // is not called.
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(activityResult.getData());
            try {
                // getResult throws ApiException when the returned intent carries a sign-in error;
                // that path also ends with a toast and no listener call.
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                login.authWithGoogle(googleSignInAccount);
            } catch (ApiException e) {
                Log.e(TAG, "requestSignInGoogle: " + e.getMessage());
                Toast.makeText(context, "requestSignInGoogle: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else Toast.makeText(context, "requestSignInGoogle -> resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
    }

}

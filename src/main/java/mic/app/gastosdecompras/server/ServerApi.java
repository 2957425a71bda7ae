/*
 * Lets the user mail a file through the app's server. onCreate reads the action and file path from
 * the intent and fills in the views that every later step uses; onViewClick starts sendFile only
 * for the send button under action SEND_FILE. sendFile reads the whole file, puts it
 * Base64-encoded in a JSON body and posts it with Volley; the reply goes to onSendResponse and a
 * network failure to onSendError. Success shows a toast and closes the screen, while any failure
 * returns the screen to idle with the reason shown.
 */
package mic.app.gastosdecompras.server;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.activities.ActivityNavClickDispatcher;
import mic.app.gastosdecompras.json.UrlJson;
import mic.app.gastosdecompras.utils.Utilities;

/**
 * Activity that sends a file by mail through the app's server. It is started with the extras
 * "server_action" (5 = send the file by mail) and "server_file_path" (the file to attach).
 */
public class ServerApi extends Activity {

    private static final String TAG = "SERVER_API";
    private static final int SEND_FILE = 5;
    private static final String URL_SEND_FILE = UrlJson.url + "send_file.php";

    private int serverAction;
    private File file;
    private EditText editEmail;
    private TextView textMessage;
    private ProgressBar progressAction;
    private Button buttonSend;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_server_api);

        // A missing extra gives 0, which is not SEND_FILE, so the send button then only closes the
        // screen.
        serverAction = getIntent().getIntExtra("server_action", 0);
        // String.valueOf turns a missing path into the name "null"; reading that file then fails
        // in sendFile and is reported as a send error.
        file = new File(String.valueOf(getIntent().getStringExtra("server_file_path")));

        TextView textFileName = findViewById(R.id.textFileName);
        editEmail = findViewById(R.id.editEmail);
        textMessage = findViewById(R.id.textMessage);
        progressAction = findViewById(R.id.progressAction);
        buttonSend = findViewById(R.id.buttonSend);
        Button buttonClose = findViewById(R.id.buttonClose);

        textFileName.setText(file.getName());
        editEmail.setText(new Utilities(this).getEmail());
        progressAction.setVisibility(View.GONE);

        buttonSend.setOnClickListener(new ActivityNavClickDispatcher(this, 12));
        buttonClose.setOnClickListener(new ActivityNavClickDispatcher(this, 12));
    }

    /**
     * The send button mails the file; the close button, or any action other than SEND_FILE,
     * closes the screen.
     */
    public void onViewClick(View view) {
        if (view.getId() == R.id.buttonSend && serverAction == SEND_FILE) {
            sendFile();
        } else {
            finish();
        }
    }

    private void sendFile() {
        Log.i(TAG, "sendFile(): " + file);
        JSONObject parameters = new JSONObject();
        try {
            // The buffer is sized from file.length(), and readFully throws EOFException if fewer
            // bytes arrive, so the body never carries a partly filled buffer.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream input = new FileInputStream(file)) {
                new DataInputStream(input).readFully(bytes);
            }
            parameters.put("email", editEmail.getText().toString().trim());
            parameters.put("app_name", getString(R.string.app_name));
            parameters.put("file_name", file.getName());
            // NO_WRAP keeps the Base64 text on one line; for example 3 bytes become 4 characters
            // with no line break inside the JSON value.
            parameters.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            onSendError(e.getMessage());
            // Returning here, before the busy state is set, leaves the send button enabled for
            // another try.
            return;
        }

        // Send stays disabled while the request is in flight; only onSendError enables it again,
        // since success closes the screen.
        buttonSend.setEnabled(false);
        progressAction.setVisibility(View.VISIBLE);
        textMessage.setText(R.string.message_progress_06);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                UrlJson.serverUrl(URL_SEND_FILE), parameters,
                this::onSendResponse, this::onSendError);
        Volley.newRequestQueue(this).add(request);
    }

    private void onSendResponse(JSONObject response) {
        // optInt gives 0 when status is missing or not a number, so only an explicit 1 counts as
        // sent.
        if (response.optInt("status") == 1) {
            Toast.makeText(this, R.string.message_email_sent, Toast.LENGTH_LONG).show();
            finish();
        } else {
            onSendError(response.optString("message"));
        }
    }

    private void onSendError(VolleyError error) {
        // A VolleyError may carry no message, and String.valueOf then shows it as null.
        onSendError(String.valueOf(error.getMessage()));
    }

    private void onSendError(String message) {
        Log.e(TAG, "error: " + message);
        progressAction.setVisibility(View.GONE);
        buttonSend.setEnabled(true);
        textMessage.setText(getString(R.string.email_not_sent) + "\n" + message);
    }
}

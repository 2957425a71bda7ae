/*
 * Drives ServerApi as a Robolectric activity from start to mail. It stores a user pk and an email,
 * writes a five-byte file into the cache folder, and starts the activity with action 5 and that
 * file's path as extras. It then replaces the prefilled address, presses send and waits for the
 * activity to finish. Last, it checks the newest mail in the outbox of the server that
 * Fixtures.WithServer provides for the new address, the file name and the Base64-decoded
 * attachment bytes.
 */
package mic.app.gastosdecompras.server;

import static mic.app.gastosdecompras.Fixtures.prefs;
import static mic.app.gastosdecompras.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mic.app.gastosdecompras.Fixtures;
import mic.app.gastosdecompras.R;

/** A file mailed through ServerApi lands, attached, in the replacement server's outbox. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest extends Fixtures.WithServer {

    @Test
    public void fileMailedLandsInOutbox() throws Exception {
        // The email field is expected to come up prefilled from this stored email.
        prefs().edit().putInt("pk_user", 7).putString("email", "ann@example.com").commit();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "database.db");
        // The asserts check a decoded length of 5 and a last byte of 42, so a copy that stopped at
        // the zero byte inside would fail the length check.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 0, 42});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerApi.class)
                .putExtra("server_action", 5).putExtra("server_file_path", file.getAbsolutePath());
        ServerApi activity = Robolectric.buildActivity(ServerApi.class, intent).setup().get();

        EditText email = activity.findViewById(R.id.editEmail);
        assertEquals("ann@example.com", email.getText().toString());
        email.setText("bob@example.com");
        activity.findViewById(R.id.buttonSend).performClick();
        // The outbox is read only once the activity is finishing, which waitFor waits for.
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        List<JsonObject> outbox = server.outbox();
        // The last entry is taken, since the outbox may already hold other mail.
        JsonObject mail = outbox.get(outbox.size() - 1);
        assertEquals("bob@example.com", mail.get("to").getAsString());
        assertEquals("database.db", mail.get("attachment_name").getAsString());
        assertEquals(5, Base64.decode(mail.get("attachment").getAsString(), Base64.DEFAULT).length);
        assertEquals(42, Base64.decode(mail.get("attachment").getAsString(), Base64.DEFAULT)[4]);
    }
}

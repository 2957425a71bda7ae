package mic.app.gastosdecompras.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mic.app.gastosdecompras.R;
import replacement.appserver.AppServer;

/** A file mailed through ServerApi lands, attached, in the replacement server's outbox. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void fileMailedLandsInOutbox() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("store_values", 0).edit()
                .putInt("pk_user", 7).putString("email", "ann@example.com").commit();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "database.db");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 0, 42});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerApi.class)
                .putExtra("server_action", 5).putExtra("server_file_path", file.getAbsolutePath());
        ServerApi activity = Robolectric.buildActivity(ServerApi.class, intent).setup().get();

        EditText email = activity.findViewById(R.id.editEmail);
        assertEquals("ann@example.com", email.getText().toString());
        email.setText("bob@example.com");
        activity.findViewById(R.id.buttonSend).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        List<JsonObject> outbox = server.outbox();
        JsonObject mail = outbox.get(outbox.size() - 1);
        assertEquals("bob@example.com", mail.get("to").getAsString());
        assertEquals("database.db", mail.get("attachment_name").getAsString());
        assertEquals(5, Base64.decode(mail.get("attachment").getAsString(), Base64.DEFAULT).length);
        assertEquals(42, Base64.decode(mail.get("attachment").getAsString(), Base64.DEFAULT)[4]);
    }
}

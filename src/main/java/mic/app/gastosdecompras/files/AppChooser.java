/*
 * Shares a file from the temporary folder through a send intent of type message/rfc822 shown in a
 * system chooser. open builds a content URI for the file with FileProvider, fills the subject and
 * attachment extras, and wraps the intent in a chooser. It then grants URI access to each package
 * the chooser query returns and launches the chooser. The file must already exist in the temporary
 * folder that FileManager creates.
 */
package mic.app.gastosdecompras.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import mic.app.gastosdecompras.R;

public class AppChooser{

    private static final String TAG = "APP_CHOOSER";
    private final Context context;
    private final FileManager fileManager;

    public AppChooser(Context context) {
        this.context = context;
        fileManager = new FileManager(context);
    }

    public void open(String fileName) {

        // NOTE: files should be contained in external storage
        File filePath = new File(fileManager.getTemporaryFolder(), fileName);

        // use provider to generate Uri file
        Uri fileUri = FileProvider.getUriForFile(context, "mic.app.gastosdecompras.provider", filePath);

        String mimeType;
        String address = "";
        // The subject is the app name, an arrow and the file name; the address and body are sent
        // as empty strings.
        String subject = context.getString(R.string.app_name) + " -> " + fileName;
        String body = "";

        Intent intent = new Intent(Intent.ACTION_SEND);

        // setFlags replaces any flags already on the intent, so this is the only flag set; read
        // access for receivers comes from the explicit grants below.
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // only for email
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // the attachment
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // email
        mimeType = "message/rfc822";

        // message type and send email
        intent.setType(mimeType);

        // The chooser title comes from the spinner_text resource, and the grants and the launch
        // both use this wrapper instead of the inner intent.
        Intent shareIntent = Intent.createChooser(intent, context.getString(R.string.spinner_text));

        // set the new intent with chooser and check the apps
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // grant permission to each app
        for (ResolveInfo resolveInfo : resInfoList) {

            String packageName = resolveInfo.activityInfo.packageName;
            // Every package the query returns gets read and write permission on the URI; this
            // method grants and never revokes them.
            context.grantUriPermission(
                    packageName,
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        try {

            // open the message window chooser
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            // When no activity can handle the chooser, the failure is only logged and nothing is
            // shown to the user.
            Log.e(TAG, "error: " + ex.getMessage());
        }
    }
}

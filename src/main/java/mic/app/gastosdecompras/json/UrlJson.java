package mic.app.gastosdecompras.json;

/**
 * Server endpoints. sync_All and getData end in an open query parameter, so callers append the
 * value and any further "&" parameters. getSync_All_Project has no query, and Sync adds
 * "?pk_project=".
 */
public class UrlJson {

    public static final String url_reset = "https://app-server.example/release/JSON/resetDB.php";
    public static final String url_backup = "https://app-server.example/release/backups/json_backup.php";
    public static final String url_delete_account = "https://app-server.example/release/JSON/delete_user_account.php";
    public static final String url = "https://app-server.example/release/JSON/";
    public static final String sync = url + "sync/";
    public static final String sync_All = sync + "DBSync.php?pk_user=";
    public static final String getData = sync + "getData.php?get=";
    public static final String getSync_All_Project = sync + "ProjectSync.php";
    public static final String insertSubscription = url + "insert_subscription.php";
    public static final String backupData = url + "backup.php";
    public static final String login = url + "login.php";
    public static final String update = url + "update.php";
    public static final String verify = url + "verify.php";
    public static final String insert = url + "inserts.php";
    public static final String delete = url + "delete.php";
    public static final String activate = url + "activate.php";
    public static final String recover_password = url + "recover_password.php";

    /**
     * The one setting that points the app at this machine: the JVM system property server.url
     * (for example http://127.0.0.1:8080). When it is set, the scheme and host of a server URL are
     * replaced by it; when it is not set, the URL is returned exactly as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("server.url");
        return server == null || server.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", server.replaceAll("/+$", ""));
    }
}

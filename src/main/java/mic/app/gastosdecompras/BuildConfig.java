package mic.app.gastosdecompras;

public final class BuildConfig {
    public static final String APPLICATION_ID = "mic.app.gastosdecompras";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.451.G";
    public static final int VERSION_CODE = 91;
}

package cloud.bradalin.photos;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cloud.bradalin.photos";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "0.3.1";
    public static final String PHOTOS_BASE_URL = "https://api.photos-service.example/photos";
    public static final String ACCOUNT_BASE_URL = "https://account.photos-service.example";
}

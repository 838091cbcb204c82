package cloud.bradalin.photos.config

/**
 * photosBaseUrl already ends with the /photos path segment. Each URL is read from the JVM system
 * property photos.accountBaseUrl / photos.photosBaseUrl when set, so the app can be pointed at
 * the local stand-in servers.
 */
object AppConfig {
    val accountBaseUrl: String
        get() = System.getProperty("photos.accountBaseUrl") ?: "https://account.photos.example"
    val photosBaseUrl: String
        get() = System.getProperty("photos.photosBaseUrl") ?: "https://api.photos.example/photos"

    const val DEVICE_NAME = "Android Sample Photos"
}

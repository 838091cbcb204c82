package cloud.bradalin.photos.config

/**
 * photosBaseUrl already ends with the /photos path segment.
 */
object AppConfig {
    val accountBaseUrl: String = "https://account.photos.example"
    val photosBaseUrl: String = "https://api.photos.example/photos"

    const val DEVICE_NAME = "Android Sample Photos"
}

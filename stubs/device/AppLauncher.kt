// Launcher of the app on this machine: starts MainActivity under Robolectric on the servers named by -Dphotos.accountBaseUrl / -Dphotos.photosBaseUrl and saves the first screen to target/first-screen.png (`mvn -B test -Dtest=AppLauncher`).
package stubs.device

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import cloud.bradalin.photos.MainActivity
import cloud.bradalin.photos.config.AppConfig
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Not a test of its own: named so that only `-Dtest=AppLauncher` runs it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule(order = 0)
    val device = DeviceHost()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        println("App on ${AppConfig.accountBaseUrl} and ${AppConfig.photosBaseUrl}")
        app.waitForIdle()
        val screen = app.onRoot().captureToImage().asAndroidBitmap()
        val file = File("target/first-screen.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen saved to ${file.absolutePath}")
    }
}

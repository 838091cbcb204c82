/*
 * Checks that RetentionStore starts at DEFAULT_DAYS, keeps a separate value per account key, and
 * clamps saved days to the range 1 to 365. Saving 0 for a loads back as 1, and saving 1000 for b
 * loads back as 365.
 */
package cloud.bradalin.photos.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetentionStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun retentionIsClampedPerAccount() {
        val store = RetentionStore(context)
        assertEquals(RetentionStore.DEFAULT_DAYS, store.load("a"))
        store.save("a", 0)
        store.save("b", 1000)
        assertEquals(1, store.load("a"))
        assertEquals(365, store.load("b"))
    }
}

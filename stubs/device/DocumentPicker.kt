// Stand-in for the user's document picker: answers the activity's open ACTION_OPEN_DOCUMENT request with a chosen content uri (e.g. one served by FakeMediaStoreProvider); only the test harness calls it.
package stubs.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.robolectric.Shadows.shadowOf

/** Plays the user who picks [uri] in the picker that [activity] opened last. */
object DocumentPicker {
    fun pick(activity: Activity, uri: Uri) {
        val shadow = shadowOf(activity)
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "no picker is open" }
        check(request.intent.action == Intent.ACTION_OPEN_DOCUMENT) { "not a picker: ${request.intent}" }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}

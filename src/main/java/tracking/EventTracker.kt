package tracking

import android.content.Context
import app.system.AppLog

/**
 * Records app events (screen closed, work started) in the diagnostic log.
 */
object EventTracker {

    fun trackEvent(context: Context, eventName: String) {
        // Logged under the EventTracker tag as "<package> - <event>".
        AppLog.log("EventTracker", "${context.packageName} - $eventName")
    }
}

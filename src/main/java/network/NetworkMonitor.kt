package network

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.ixnebex.speedtesttv.services.MonitoringService
import prefs.AppPreferences

/**
 * Starts and stops the test service; isTestRunning tells whether a test is running.
 */
object NetworkMonitor {

    fun start(context: Context) {
        // On Android 8 and later, MonitoringService must call startForeground soon after this
        // starts it, or the system stops the app.
        ContextCompat.startForegroundService(context, Intent(context, MonitoringService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, MonitoringService::class.java))
    }

    /** True while the service has a test running (stored status 1). */
    fun isTestRunning(context: Context): Boolean = AppPreferences.getInstance(context).getStatus() == 1
}

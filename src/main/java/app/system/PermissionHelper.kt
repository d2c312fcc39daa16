package app.system

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

// Tells whether the user has granted this app usage access (needed for the data-usage stats).
object PermissionHelper {

    @JvmStatic
    fun isUsageStatsAllowed(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // checkOpNoThrow returns a mode instead of throwing when the uid and package do not match.
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(),
            context.packageName
        )
        // Every other mode, MODE_DEFAULT included, counts as not allowed.
        return mode == AppOpsManager.MODE_ALLOWED
    }
}

package system

import android.content.Context

/**
 * The installed app's own package details.
 */
object AppInfo {
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}

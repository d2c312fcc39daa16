/*
 * Holds the four manifest permissions the speed-test screen checks for, as one array in a
 * process-wide object.
 */
package common

import android.Manifest

/**
 * Permissions the speed-test screen asks for.
 */
object AppPermissions {
    val REQUIRED = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.FOREGROUND_SERVICE
    )
}

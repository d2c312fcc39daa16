package prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The stored status of the test service: -1 idle (set at app start), 1 test running, 2 test
 * finished.
 */
class AppPreferences private constructor(context: Context) {

    companion object {
        const val PREFS_NAME = "netpulse_prefs"

        @JvmStatic
        fun getInstance(context: Context) = AppPreferences(context)

        @JvmStatic
        fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private val prefs = prefs(context)

    fun setStatus(status: Int) {
        prefs.edit().putInt("status", status).apply()
    }

    /**
     * Returns -1 while no status has been stored, the same value as idle.
     */
    fun getStatus(): Int = prefs.getInt("status", -1)
}

package prefs

import android.content.Context

/**
 * The speed-test screen's flags: which repository it releases on close, and whether the opt-in
 * consent is still to be asked.
 */
class PrefsManager private constructor(context: Context) {

    companion object {
        fun get(context: Context) = PrefsManager(context)
    }

    /**
     * Same file as AppPreferences, so keys here must not clash with "status".
     */
    private val prefs = AppPreferences.prefs(context)

    fun setTestFlag(flag: Int) {
        prefs.edit().putInt("test_flag", flag).apply()
    }

    /**
     * 0 while no flag has been stored.
     */
    fun testFlag(): Int = prefs.getInt("test_flag", 0)

    /**
     * 1 while the user has not answered the opt-in dialog, 0 once the answer is saved.
     */
    fun consent(): Int = if (prefs.contains(USER_OPT_IN)) 0 else 1
}

/**
 * The presence of this key, whatever its value, marks the consent question as answered.
 */
const val USER_OPT_IN = "user_opt_in"

/*
 * Reads and writes the test country and city in the app's shared preferences file, each under its
 * own key, and a missing value reads as an empty string. Writes use apply, so they are saved
 * asynchronously.
 */
package prefs

import android.content.Context

/**
 * Country and city of the last test, sent with the diagnostic log.
 */
class SpeedTestPreferences private constructor(context: Context) {

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = SpeedTestPreferences(context)
    }

    private val prefs = AppPreferences.prefs(context)

    fun getTestCountry(): String = prefs.getString("test_country", "") ?: ""

    fun setTestCountry(country: String) {
        prefs.edit().putString("test_country", country).apply()
    }

    fun getTestCity(): String = prefs.getString("test_city", "") ?: ""

    fun setTestCity(city: String) {
        prefs.edit().putString("test_city", city).apply()
    }
}

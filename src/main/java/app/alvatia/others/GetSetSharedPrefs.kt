package app.alvatia.others

import android.content.Context
import android.content.SharedPreferences

/**
 * Missing keys read back as an empty string from getData and as true from getBooleanData.
 */
class GetSetSharedPrefs(act: Context,prefName: String) {

    var prefs: SharedPreferences = act.getSharedPreferences(prefName,Context.MODE_PRIVATE)

    /**
     * Put data in session variables
     */
    fun putData(key: String, value: String) {
        // apply() writes to disk in the background; the new value can be read back at once.
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Get data from session variables
     */
    fun getData(key : String) = prefs.getString(key, "") ?: ""

    /**
     * Put Boolean data in session variables
     */
    fun putBooleanData(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Get Boolean data from session variables
     */
    fun getBooleanData(key : String) = prefs.getBoolean(key, true)
}

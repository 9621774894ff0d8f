package com.galradex.footprogram.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Create a SharedPreferences instance to store application user preferences
 */
object AppPreferences {
    // Shared prefs file name
    private const val NAME = "FOOT_PROGRAM"
    // Mode Type
    private const val MODE = Context.MODE_PRIVATE
    // Shared Preference
    private lateinit var preferences: SharedPreferences

    // Initializes the SharedPreferences object; must be called before accessing lastSyncDate
    fun init(context: Context) {
        // MODE_PRIVATE limits the file to this app; calling init again just rebinds.
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    // This function will handle opening an editor and committing changes made
    private fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        // apply() persists in the background; readers see the new value at once.
        editor.apply()
    }

    private const val KEY_LAST_SYNC_DATE = "LAST_SYNC_DATE"

    /**
     * Reads 0 when never set; any access before init throws, as preferences is lateinit.
     */
    var lastSyncDate: Long
        get() = preferences.getLong(KEY_LAST_SYNC_DATE, 0)
        set(value) = preferences.edit {
            it.putLong(KEY_LAST_SYNC_DATE, value)
        }
}

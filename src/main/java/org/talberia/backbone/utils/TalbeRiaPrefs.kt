/*
 * Wraps one private SharedPreferences file with an omronDeviceId property; writes use apply, so
 * they persist asynchronously, and setting null removes the key.
 */
package org.talberia.backbone.utils

import android.content.Context

class TalbeRiaPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("talberia_prefs", Context.MODE_PRIVATE)

    var omronDeviceId: String?
        get() = prefs.getString("omron_device_id", null)
        set(value) = prefs.edit().putString("omron_device_id", value).apply()
}

package com.lorvirix.axon

import android.content.Context

class AxonPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("axon_prefs", Context.MODE_PRIVATE)

    var publicUserId: String?
        get() = prefs.getString("publicUserId", null)
        set(value) = prefs.edit().putString("publicUserId", value).apply()

    var preferredLocale: String?
        get() = prefs.getString("preferredLocale", null)
        set(value) = prefs.edit().putString("preferredLocale", value).apply()
}

package com.lorvirix.axon.flask.utils.appprefs

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PatientAppPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("patient_app_prefs", Context.MODE_PRIVATE)

    var isAuthorized by flag()
    var wasLoggedIn by flag()
    var hasBeenLoggedIn by flag()
    var notificationWarningIsChecked by flag()
    var isUsingFingerprint by flag()
    var emailVerified by flag()
    var hasBeenIntroduced by flag()
    var hasJoinedStudy by flag()
    var displayLanguageSelector by flag()
    var userId by text()
    var email by text()
    var dob by text()
    var gender by text()
    var phoneNumber by text()
    var imagePath by text()
    var userPassword by text()
    var preferredLocale by text()
    var currentStudyName by text()

    fun clearAll() = prefs.edit().clear().apply()

    private fun flag() = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(property.name, false)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(property.name, value).apply()
    }

    private fun text() = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(property.name, null)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) = prefs.edit().putString(property.name, value).apply()
    }
}

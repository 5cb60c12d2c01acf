package com.lorvirix.axon.flask.repositories

import android.app.Application
import android.graphics.Color
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.models.StudyConfiguration
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import org.json.JSONObject

/** Holds the study configuration shipped with the app (res/raw/study_configuration.json). */
class StudyRepository(private val context: Application, private val preferences: PatientAppPreferences) {
    var studyConfiguration: StudyConfiguration? = null

    init {
        reset()
    }

    /** Reloads the shipped configuration and writes its name and language flag to the preferences. */
    fun reset() {
        val json = JSONObject(context.resources.openRawResource(R.raw.study_configuration).bufferedReader().use { it.readText() })
        studyConfiguration = StudyConfiguration(
            json.getString("name"),
            Color.parseColor(json.getString("colorPrimary")),
            json.optBoolean("displayLanguageSelector")
        ).also {
            preferences.currentStudyName = it.name
            preferences.displayLanguageSelector = it.displayLanguageSelector
        }
    }
}

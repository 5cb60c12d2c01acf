package com.lorvirix.axon.flask

import android.app.Application
import com.lorvirix.axon.AxonPrefs
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.televisit.TelevisitManager
import com.lorvirix.axon.flask.ui.nav.NavViewModel
import com.lorvirix.axon.flask.ui.profile.ProfileViewModelDefinition
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.managers.localization.LocalizationHelper
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class FlaskApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val app = this
        startKoin {
            androidContext(app)
            modules(module {
                single { MDAxon(app) }
                single { AxonPrefs(app) }
                single { PatientAppPreferences(app) }
                single(createdAtStart = true) { StudyRepository(app, get()) }
                single { UserRepository(app, get(), get(), get(), get()) }
                single { LocalizationHelper(app) }
                single { TelevisitManager() }
                viewModel { ProfileViewModelDefinition(this, it) }
                viewModel { NavViewModel() }
            })
        }
    }

    // Called by emulated environments (the test host) only; lets the next Application start Koin again.
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}

package com.lorvirix.axon.flask.ui.profile

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.environmentpicker.base.SingleLiveEvent
import com.lorvirix.axon.flask.models.StudyConfiguration
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.utils.MDLog
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.managers.localization.LocalizationHelper
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.Account

/**
 * View Model for the profile screen.  We want to show the signed in patient the info we have
 * under their account: [Account]
 */
class ProfileViewModel(
    private val context: Application,
    private val studyRepository: StudyRepository,
    private val userRepository: UserRepository,
    private val preferences: PatientAppPreferences,
    private val localizationHelper: LocalizationHelper,
    private val axon: MDAxon
) : AndroidViewModel(context) {
    val logoutSuccess = SingleLiveEvent<Unit>()
    val logoutFailure = SingleLiveEvent<Fault>()
    val refreshStrings = SingleLiveEvent<Boolean>()
    val onLocaleChanged = SingleLiveEvent<Boolean>()

    val userLoggedOut: LiveData<Unit> by lazy { userRepository.accountLogoutEvents }
    private val mediator = MediatorLiveData<Account>()

    init {
        profile.postValue(userRepository.getCurrentUser())
    }

    val profile: MutableLiveData<Account> get() {
        return mediator
    }

    /**
     * Faults are translated into the preferred locale before observers see them.
     */
    private fun postFaultTo(liveEvent: SingleLiveEvent<Fault>, fault: Fault) {
        liveEvent.postValue(
            localizationHelper.localizeFault(
                fault,
                preferences.preferredLocale
            )
        )
    }

    val appVersion: String
        get() {
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package info yields an empty version string instead of throwing.
                MDLog.e(TAG, "NNF: $e")
                ""
            }
        }

    val studyConfiguration: StudyConfiguration
        get() {
            // Throws if the repository has no configuration yet, so read this only after the study
            // configuration is loaded.
            return studyRepository.studyConfiguration ?: throw IllegalStateException(
                "studyConfiguration cannot be null."
            )
        }

    /**
     * Method to handle activity result. We mainly use this to capture Refresh data request and act
     * accordingly.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only a RESULT_OK for request code 26 refreshes strings and reapplies the locale.
            // Other codes and results are ignored.
            26 -> {
                if (Activity.RESULT_OK == resultCode) {
                    this.refreshStrings.postValue(true)
                    processPreferredLanguage()
                }
            }
        }
    }

    /**
     * Performs an async logout of the current user; the logout result will either be posted
     * to the [logoutSuccess] [SingleLiveEvent] on success, or to the [logoutFailure] [SingleLiveEvent]
     * when the operation fails.
     */
    fun logout() {
        val result = userRepository.logout()
        // The mediator also carries the logout result. MediatorLiveData only observes its sources
        // while it has an active observer, so the profile LiveData must be observed for logout to
        // report back.
        mediator.addSource(result) { response: UserRepository.SuccessFaultResponse? ->
            response?.let {
                if (response.success) {
                    logoutSuccess.postValue(Unit)
                } else {
                    response.fault?.let { postFaultTo(logoutFailure, it) }
                }
            }
            // The source is removed after its first emission, even a null one, so each logout call
            // reports at most once. A null response ends the wait without posting either event.
            mediator.removeSource(result)
        }
    }

    /* get the locale from preferences and pass it on to Axon and the user repository.
    * */
    fun processPreferredLanguage() {
        val preferredLocale = preferences.preferredLocale
        // With no preferred locale saved, Axon and the user repository keep their current locale.
        if (preferredLocale != null) {
            axon.setPreferredLocale(context, preferredLocale)
            userRepository.setUserLocaleOnAxon(preferredLocale)
        }
    }


    companion object {
        const val TAG = "ProfileViewModel"
    }
}

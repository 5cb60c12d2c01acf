/*
 * Provides a Koin factory that builds ProfileViewModel by resolving the application, the study and
 * user repositories, the patient preferences, the localization helper and the MDAxon instance from
 * the scope it is given.
 */
package com.lorvirix.axon.flask.ui.profile

import android.app.Application

import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.managers.localization.LocalizationHelper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a [ProfileViewModel] from the dependencies available in the Koin scope.
 */
object ProfileViewModelDefinition : (Scope, DefinitionParameters) -> ProfileViewModel {
    /**
     * Each dependency is resolved from the scope at the moment of the call. The definition
     * parameters are not used, and the argument order must match ProfileViewModel's constructor.
     */
    override fun invoke(scope: Scope, holder: DefinitionParameters): ProfileViewModel {
        return ProfileViewModel(
            scope.get<Application>(),
            scope.get<StudyRepository>(),
            scope.get<UserRepository>(),
            scope.get<PatientAppPreferences>(),
            scope.get<LocalizationHelper>(),
            scope.get<MDAxon>()
        )
    }
}

/*
 * Shows the signed-in user's email, current study name, app version, stored avatar and preferred
 * language, and lets the user log out or open language selection. It gets its data from two
 * activity-shared view models. The observers registered in onViewCreated turn profile updates,
 * logout faults and locale events into view refreshes. During logout a progress overlay blocks
 * touches until a fault arrives or the fragment stops. All visible strings go through
 * getLocalizedString, so they follow the locale stored in preferences rather than the device
 * locale.
 */
package com.lorvirix.axon.flask.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.televisit.TelevisitManager
import com.lorvirix.axon.flask.ui.nav.NavViewModel
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.axon.flask.utils.observe
import com.lorvirix.axon.flask.utils.toLocale
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.Account
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_profile.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import java.io.File

/**
 * The UI controller for the current user's profile.
 */
class ProfileFragment : Fragment() {

    /**
     * sharedViewModel scopes these instances to the host activity, so they are shared with other
     * fragments there instead of being created per fragment.
     */
    private val viewModel: ProfileViewModel by sharedViewModel()
    private val navViewModel: NavViewModel by sharedViewModel()
    private val televisitManager: TelevisitManager by inject()
    private val preferences: PatientAppPreferences by inject()

    /**
     * Last account received from the profile observer. It is kept so updateStringsFromLocale can
     * refill the email and study fields after a locale change, and it stays null until a profile
     * arrives.
     */
    internal var userAccount: Account? = null
    /**
     * Dialogs are held so onStop can dismiss them; leaveStudyDialog is only dismissed and cleared
     * in this class, never assigned.
     */
    private var leaveStudyDialog: MaterialDialog? = null
    private var logoutDialog: MaterialDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Clears the activity-level progress indicator owned by the nav view model; this
        // fragment's own overlay is handled separately.
        navViewModel.hideProgress()
    }

    /**
     * Dismissing and clearing the dialogs keeps them from outliving the stopped fragment.
     * hideProgressBar also removes the window touch block, so the activity is not left
     * unresponsive if a logout was still in progress.
     */
    override fun onStop() {
        leaveStudyDialog?.dismiss()
        leaveStudyDialog = null

        logoutDialog?.dismiss()
        logoutDialog = null

        hideProgressBar()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        versionInfo.text = viewModel.appVersion

        logout.setOnClickListener { showLogoutConfirmationDialog() }
        profileLanguage.setOnClickListener { changePreferredLanguage() }

        // Both refreshStrings and onLocaleChanged lead to the same refresh of strings and
        // language-row visibility.
        observe(viewModel.profile, this::showProfile)
        observe(viewModel.logoutFailure, this::showFault)
        observe(viewModel.refreshStrings) { onLocaleChanged() }
        observe(viewModel.onLocaleChanged) { onLocaleChanged() }

        // The view is first filled from the current preferences. Preferred-language processing is
        // triggered only after the observers above are attached.
        updateVisibilityForPreferredLanguage()
        loadThumbnail()
        updateStringsFromLocale()
        viewModel.processPreferredLanguage()
    }

    private fun showProfile(userAccount: Account?) {

        // A null account is still stored, which clears the cached one, but the fields keep their
        // previous text.
        this.userAccount = userAccount

        this.userAccount?.let {
            updateValuesForValidAccount(it)
        }
    }

    private fun showFault(fault: Fault) {
        // A fault ends the logout attempt, so the overlay and the touch block are removed before
        // the message is shown.
        this.hideProgressBar()
        Toast.makeText(this.activity, fault.message, Toast.LENGTH_LONG).show()
    }

    private fun changePreferredLanguage() {

        // The selection style value is passed unchanged to the language selection destination.
        val extras = bundleOf(
            "extras_localization_selection_style" to 1
        )

        findNavController().navigate(
            R.id.action_mainFragment_to_languageSelectionFragment,
            extras
        )
    }

    private fun updateValuesForValidAccount(userAccount: Account) {

        profileEmail.text = userAccount.email

        // The study title comes from stored preferences, not from the account.
        profileCurrentStudyTitle.text = preferences.currentStudyName
    }

    private fun logout() {

        // The overlay goes up before the request so no further taps reach the screen while logging
        // out. It is removed by showFault or onStop.
        showProgressBar(getLocalizedString(R.string.fragment_profile_logging_out))
        viewModel.logout()
    }

    private fun showProgressBar(text: String) {
        progressBar.visibility = View.VISIBLE
        progressBarText.text = text

        // FLAG_NOT_TOUCHABLE applies to the whole activity window, not just this fragment, so
        // every path that shows the overlay must reach hideProgressBar.
        requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideProgressBar() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        progressBar.visibility = View.GONE
    }

    private fun loadThumbnail() {

        // Only a thumbnail file already on the device is shown; when it is absent the avatar keeps
        // its layout default.
        val localThumbnailFile = AppUtils.getLocalThumbnailFile(context)
        if (localThumbnailFile.exists()) {
            loadLocalThumbnail(localThumbnailFile)
        }
    }

    private fun loadLocalThumbnail(thumbnail: File) {

        Picasso.with(activity)
            .load(thumbnail)
            .into(profileAvatar)
    }

    private fun showLogoutConfirmationDialog() {
        // Dismisses any earlier dialog before its reference is replaced.
        logoutDialog?.dismiss()

        // With no active televisit call, the positive button only logs out. Otherwise the dialog
        // warns about the ongoing call, and the positive button ends the call before logging out.
        if (televisitManager.currentCall == null) {
            logoutDialog = MaterialDialog.Builder(requireActivity())
                .title(getLocalizedString(R.string.logout_confirmation_title))
                .content(getLocalizedString(R.string.logout_confirmation))
                .positiveColor(viewModel.studyConfiguration.colorPrimary)
                .negativeText(getLocalizedString(R.string.logout_confirmation_negative))
                .positiveText(getLocalizedString(R.string.logout_confirmation_positive))
                .onPositive { _, _ -> logout() }
                .show()

        } else {
            logoutDialog = MaterialDialog.Builder(requireActivity())
                .title(getLocalizedString(R.string.logout_confirmation_title))
                .content(getLocalizedString(R.string.logout_with_call_ongoing_confirmation_title))
                .positiveColor(viewModel.studyConfiguration.colorPrimary)
                .negativeText(getLocalizedString(R.string.logout_with_call_ongoing_confirmation_negative))
                .positiveText(getLocalizedString(R.string.logout_with_call_ongoing_confirmation_positive))
                .onPositive { _, _ ->
                    televisitManager.endCall()
                    // Runs after endCall, so the call is ended before logout begins.
                    logout()
                }
                .show()

        }
    }

    private fun onLocaleChanged() {
        updateStringsFromLocale()
        updateVisibilityForPreferredLanguage()
    }

    private fun updateStringsFromLocale() {
        // Does nothing when no profile has arrived yet.
        userAccount?.let { updateValuesForValidAccount(it) }

        (activity as AppCompatActivity).supportActionBar?.title =
            getLocalizedString(R.string.tab_item_profile_title)

        // The ?.let guards skip a step when the synthetic view lookup returns null, for example
        // when the fragment has no view.
        logout?.let {
            it.text = getLocalizedString(R.string.fragment_profile_logout)
        }

        profileStudyHeader?.let {
            it.text = getLocalizedString(R.string.fragment_profile_participation)
        }

        profileLanguageLabel?.let {
            it.text = getLocalizedString(R.string.fragment_profile_language)
        }

        // Shows the language name in that language itself; for example, a French locale is shown
        // as "Français". Nothing changes if no preferred locale is stored or it converts to null.
        preferences.preferredLocale?.let {
            val locale = it.toLocale()
            locale?.let { target ->
                profileLanguage?.let { languageView ->
                    languageView.text =
                        target.getDisplayLanguage(target).capitalize()
                }
            }
        }
    }

    private fun updateVisibilityForPreferredLanguage() {
        // The separator and the container are always shown or hidden together.
        if (preferences.displayLanguageSelector) {
            profileLanguageSeparator.visibility = View.VISIBLE
            profileLanguageContainer.visibility = View.VISIBLE
        } else {
            // use gone so the view will not take up space
            profileLanguageSeparator.visibility = View.GONE
            profileLanguageContainer.visibility = View.GONE
        }
    }

    /**
     * Resolves the string against the locale stored in preferences. requireContext throws if the
     * fragment is not attached.
     */
    private fun getLocalizedString(stringId: Int): String {
        return requireContext().getLocalizedString(preferences.preferredLocale, stringId)
    }

}

/*
 * Drives the main screen, the profile tab and the consent-complete screen under Robolectric,
 * taking app objects from the Koin global context and signing in through UserRepository with the
 * first account of the JSON file named by the cortex.accounts system property. Activities start
 * through tracked controllers. After each click or sign-in the main looper is idled so posted work
 * and callbacks finish before anything is asserted. Tests that never call signIn run signed out,
 * which the logout-failure case relies on.
 */
package com.lorvirix.axon.flask.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonParser
import com.lorvirix.axon.AxonPrefs
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.televisit.TelevisitManager
import com.lorvirix.axon.flask.ui.MainActivity
import com.lorvirix.axon.flask.ui.tasks.TasksFragment
import com.lorvirix.axon.flask.ui.tasks.consent.ConsentCompleteActivity
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileFlowTest {
    /**
     * Getters rather than stored values, so each use looks up GlobalContext at the moment it is
     * called instead of when the test object is built.
     */
    private val koin get() = GlobalContext.get()
    private val prefs get() = koin.get<PatientAppPreferences>()
    /**
     * Throws if the study configuration is still null; both tint checks compare against this
     * primary colour.
     */
    private val studyColor get() = koin.get<StudyRepository>().studyConfiguration!!.colorPrimary

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Signs in with the first account in the file and returns its email for later assertions; the
     * idle lets the login callback run before the caller opens any screen.
     */
    private fun signIn(): String {
        val account = File(System.getProperty("cortex.accounts", "stubs/accounts.json")).reader()
            .use { JsonParser.parseReader(it) }.asJsonArray[0].asJsonObject
        koin.get<UserRepository>().login(account["email"].asString, account["password"].asString, null)
        idle()
        return account["email"].asString
    }

    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * controller is kept so closeActivities can close it.
     */
    private fun <A : Activity> launch(type: Class<A>): A = Robolectric.buildActivity(type).also { controllers += it }.setup().get()

    // Closed so no screen of this test keeps observing the process-wide sign-in notifications.
    @After
    fun closeActivities() = controllers.forEach { it.close() }

    private fun start() = launch(MainActivity::class.java).also { idle() }

    private fun profile() = start().also { it.findViewById<View>(R.id.tabProfile).performClick(); idle() }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Expects the latest dialog to be a MaterialDialog whose confirm button uses the study colour,
     * then presses it and idles; returns the dialog so callers can check its message.
     */
    private fun confirmLogout(a: Activity): MaterialDialog {
        a.findViewById<View>(R.id.logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(studyColor, dialog.getActionButton(DialogAction.POSITIVE).currentTextColor)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        return dialog
    }

    @Test
    fun startShowsMainScreenWithTasksAndProfileTabs() {
        val a = start()
        assertEquals(listOf("Tasks", "Profile"), listOf(text(a, R.id.tabTasks), text(a, R.id.tabProfile)))
        // The nav host's primary navigation fragment is the current destination, and its
        // tabContent container holds the selected tab.
        val main = (a.supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!
        assertTrue(main.childFragmentManager.findFragmentById(R.id.tabContent) is TasksFragment)
    }

    @Test
    fun profileShowsAccountStudyVersionAvatarAndLanguageRow() {
        val email = signIn()
        // A 4×4 PNG is written where the app looks for the local avatar thumbnail before the
        // profile opens, so the avatar has an image to show.
        AppUtils.getLocalThumbnailFile(koin.get()).outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val a = profile()
        assertEquals(listOf(email, "Blood Pressure Study", "1.0.0", "Profile"),
            listOf(R.id.profileEmail, R.id.profileCurrentStudyTitle, R.id.versionInfo, R.id.tabProfile).map { text(a, it) })
        assertEquals("Profile", a.supportActionBar!!.title)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.profileLanguageContainer).visibility)
        val avatar = a.findViewById<ImageView>(R.id.profileAvatar)
        // Waits for the avatar: each of up to 50 rounds that still finds no drawable sleeps 20 ms
        // of real time and advances the looper 100 ms.
        repeat(50) { if (avatar.drawable == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        assertNotNull(avatar.drawable)
    }

    @Test
    fun logoutSuccessClearsUserDataAndLeaves() {
        signIn()
        val a = profile()
        assertEquals("Do you really want to log out?", confirmLogout(a).contentView!!.text.toString())
        assertTrue(a.isFinishing)
        assertNull(prefs.email)
        assertNull(koin.get<UserRepository>().getCurrentUser())
    }

    @Test
    fun logoutFailureShowsLocalizedFaultAndLiftsTouchBlock() {
        // No sign-in here, so logout is expected to fail, and the German locale makes the fault
        // toast German.
        prefs.preferredLocale = "de"
        val a = profile()
        confirmLogout(a)
        assertEquals("Sie sind nicht angemeldet.", ShadowToast.getTextOfLatestToast())
        // Masking with FLAG_NOT_TOUCHABLE gives 0 when the window no longer blocks touches.
        assertEquals(0, a.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressBar).visibility)
        assertFalse(a.isFinishing)
    }

    @Test
    fun logoutDuringTelevisitEndsTheCallFirst() {
        signIn()
        // An ongoing call is set before the profile opens, so confirming logout is expected to end
        // it first.
        val televisit = koin.get<TelevisitManager>().apply { currentCall = "room-1" }
        val a = profile()
        assertTrue(confirmLogout(a).contentView!!.text.startsWith("A televisit call is ongoing"))
        assertNull(televisit.currentCall)
        assertTrue(a.isFinishing)
    }

    @Test
    fun pickingLanguageRelabelsAndUpdatesAxonAndAccount() {
        signIn()
        val a = profile()
        a.findViewById<View>(R.id.profileLanguage).performClick()
        idle()
        val list = a.findViewById<ListView>(R.id.languageList)
        assertEquals("Deutsch", list.adapter.getItem(1))
        list.performItemClick(null, 1, 1)
        idle()
        // The choice is expected in three places: the screen labels, AxonPrefs and the signed-in
        // account's locale property.
        assertEquals(listOf("Abmelden", "Deutsch", "Profil"), listOf(R.id.logout, R.id.profileLanguage, R.id.tabProfile).map { text(a, it) })
        assertEquals("de", AxonPrefs(a).preferredLocale)
        assertEquals("de", koin.get<UserRepository>().getCurrentUser()!!["locale"])
    }

    @Test
    fun consentResult26RefreshesStringsAndLanguageRow() {
        val a = profile()
        // Preferences change only after the profile is shown, so the new strings and the hidden
        // language row must come from handling the result.
        prefs.preferredLocale = "de"
        prefs.displayLanguageSelector = false
        // Request code 26 with RESULT_OK is what the profile is expected to answer by reloading;
        // receiveResult delivers that result for the intent just started.
        a.startActivityForResult(Intent(a, ConsentCompleteActivity::class.java), 26)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, null)
        idle()
        assertEquals("Studienteilnahme", text(a, R.id.profileStudyHeader))
        assertEquals(View.GONE, a.findViewById<View>(R.id.profileLanguageContainer).visibility)
    }

    @Test
    fun consentCompleteShowsTitleTintAndBackGivesOk() {
        val a = launch(ConsentCompleteActivity::class.java)
        assertEquals("Consent complete", a.supportActionBar!!.title)
        assertEquals(studyColor, (a.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        a.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}

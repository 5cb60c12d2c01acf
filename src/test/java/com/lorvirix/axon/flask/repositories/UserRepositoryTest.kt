/*
 * Exercises UserRepository under Robolectric with MDAxon and the preference classes, checking each
 * call's LiveData or callback outcome and the preferences it leaves. Each test builds its
 * repository over the same Application, PatientAppPreferences and AxonPrefs that the assertions
 * read. The get helper idles the main looper before reading, which lets posted results be asserted
 * in line.
 */
package com.lorvirix.axon.flask.repositories

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import androidx.lifecycle.LiveData
import com.lorvirix.axon.AxonPrefs
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.callbacks.SuccessOrFaultCallback
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.model.PublicUser
import com.lorvirix.cortex.model.Fault
import java.io.File
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserRepositoryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PatientAppPreferences(app)
    private val axon = MDAxon(app)
    private val repo = UserRepository(app, axon, StudyRepository(app, prefs), prefs, AxonPrefs(app))

    /**
     * Returns null if nothing was posted even after idling; callers use !! to fail on that.
     */
    private fun <T> LiveData<T>.get(): T? {
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    private fun login(email: String = EMAIL, password: String = PASSWORD) = repo.login(email, password, null).get()!!

    @Test
    fun loginSavesAccountOrFaults() {
        // A wrong password and an unknown address give the same fault code, and neither leaves the
        // user signed in.
        assertEquals("kInvalidCredentials", login(password = "wrong").fault?.code)
        assertEquals("kInvalidCredentials", login("nobody@example.com").fault?.code)
        assertFalse(prefs.isAuthorized || repo.isUserLoggedIn())
        // A successful login copies the account's id, email, gender and phone into the
        // preferences.
        val account = login().account!!
        assertTrue(prefs.isAuthorized && repo.isUserLoggedIn())
        assertEquals(account.id.stringRepresentation(), prefs.userId)
        assertEquals(listOf(EMAIL, "female", "+15550100"), listOf(prefs.email, prefs.gender, prefs.phoneNumber))
        // The stored date of birth keeps the year but is not stored as the plain date string the
        // test compares against.
        assertTrue(prefs.dob!!.contains("1985") && prefs.dob != "1985-03-14")
    }

    @Test
    fun forgotPassword() {
        // An empty address throws at call time instead of faulting through LiveData.
        assertThrows(IllegalArgumentException::class.java) { repo.forgotPassword("") }
        assertEquals("kNotFound", repo.forgotPassword("nobody@example.com").get()!!.fault?.code)
        assertTrue(repo.forgotPassword(EMAIL).get()!!.success)
    }

    @Test
    fun resendPinThenVerifyToken() {
        val results = mutableListOf<String?>()
        val callback = object : SuccessOrFaultCallback {
            override fun onSuccess() { results.add(null) }
            override fun onFault(fault: Fault) { results.add(fault.code) }
        }
        // The callback records null for success and the fault code otherwise, so the expected list
        // reads unknown address, then known.
        repo.resendVerificationPin("nobody@example.com", callback)
        repo.resendVerificationPin(EMAIL, callback)
        assertEquals(listOf("kNotFound", null), results)
        // Takes the last six characters of the last CortexServer log message as the pin, then
        // picks a six-character value that differs from it.
        val pin = ShadowLog.getLogsForTag("CortexServer").last().msg.takeLast(6)
        assertEquals("kInvalidToken", repo.verifyToken(if (pin == "000000") "111111" else "000000").get()!!.fault?.code)
        // A rejected token leaves the email unverified; the right pin verifies it, and a second
        // use faults, so each pin works once.
        assertFalse(repo.wasUserEmailVerified())
        assertEquals(true, repo.verifyToken(pin).get()!!.value)
        assertTrue(repo.wasUserEmailVerified())
        assertEquals("kInvalidToken", repo.verifyToken(pin).get()!!.fault?.code)
    }

    @Test
    fun logoutFiresLogoutEventOnce() {
        // observeForever counts every emission, so zero after login shows no value had been set up
        // to then.
        var events = 0
        repo.accountLogoutEvents.observeForever { events++ }
        login()
        assertEquals(0, events)
        assertTrue(repo.logout().get()!!.success)
        assertEquals(1, events)
        assertFalse(repo.isUserLoggedIn())
        // A second logout faults with kNotLoggedIn and emits no further event.
        assertEquals("kNotLoggedIn", repo.logout().get()!!.fault?.code)
        assertEquals(1, events)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's start runs
    fun uploadedThumbnailIsDownloadedAtNextLogin() {
        val image = File(app.cacheDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val local = AppUtils.getLocalThumbnailFile(app)
        // Before login the upload yields no value at all.
        assertNull(repo.uploadNewThumbnail(image).get())
        login()
        assertTrue(repo.uploadNewThumbnail(image).get()!!.success)
        // The saved local copy is scaled to a width of at most 400, down from the 800 of the
        // source.
        assertTrue(BitmapFactory.decodeFile(local.path).width <= 400)
        val uploaded = local.readBytes()
        // Deleting the local file lets the next login's download be detected by its length.
        local.delete()
        repo.logout().get()
        login()
        // Polls up to 50 times at 100 ms, about five seconds, until the local file reaches the
        // uploaded size; a timeout shows up only in the byte comparison below.
        repeat(50) { if (local.length() != uploaded.size.toLong()) Thread.sleep(100) }
        assertArrayEquals(uploaded, local.readBytes())
    }

    @Test
    fun timeZoneAndLocaleReachTheAccount() {
        // With no signed-in user, setting the locale reports false.
        assertEquals(false, repo.setUserLocaleOnAxon("de").get())
        val zone = TimeZone.getDefault()
        // GMT+02:00 is 2 × 3600 = 7200 seconds, the value expected in c_utc_offset; the finally
        // block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        try {
            login()
            repo.updateAccountTimeZone()
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals("7200", repo.getCurrentUser()!!["c_utc_offset"])
        assertEquals(true, repo.setUserLocaleOnAxon("de").get())
        assertEquals("de", repo.getCurrentUser()!!["locale"])
    }

    @Test
    fun encryptedPasswordIsSavedOnlyWithFingerprintSensor() {
        // With no fingerprint hardware detected nothing is stored; once the shadow reports
        // hardware, the flag is set and the stored value no longer contains the given password in
        // plain form.
        repo.saveEncryptedPassword("secret", true)
        assertNull(prefs.userPassword)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).setIsHardwareDetected(true)
        repo.saveEncryptedPassword("secret", true)
        assertTrue(prefs.isUsingFingerprint)
        assertFalse(prefs.userPassword!!.contains("secret"))
    }

    @Test
    fun clearUserDataDeletesFilesPreferencesAndToken() {
        prefs.email = EMAIL
        // Seeds joined-study state, an invitation token and four files so clearUserData has
        // something to remove.
        repo.hasJoinedStudy(true)
        repo.setInvitationToken("invite")
        val files = listOf("consent.pdf", "studyLogo.png", "orgLogo.png", "thumbnail.png").map { File(app.filesDir, it).apply { writeText("x") } }
        repo.clearUserData()
        assertTrue(files.none(File::exists))
        assertNull(prefs.email)
        assertFalse(repo.hasJoinedStudy())
        assertNull(axon.invitationToken)
    }

    @Test
    fun publicUserIsKept() {
        repo.setPublicUser(PublicUser("public-1"))
        assertEquals("public-1", repo.getPublicUser()?.id)
        assertEquals("public-1", repo.getPublicUserId())
    }

    private companion object {
        const val EMAIL = "jane.doe@example.com"
        const val PASSWORD = "Passw0rd!"
    }
}

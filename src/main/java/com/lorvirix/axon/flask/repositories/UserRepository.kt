package com.lorvirix.axon.flask.repositories

import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.lorvirix.axon.AxonPrefs
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.MDAxonInternal
import com.lorvirix.axon.callbacks.ObjectOrFaultCallback
import com.lorvirix.axon.callbacks.SuccessOrFaultCallback
import com.lorvirix.axon.flask.environmentpicker.base.SingleMediatorEvent
import com.lorvirix.axon.flask.exceptions.FileStorageException
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.CryptUtils
import com.lorvirix.axon.flask.utils.MDLog
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.model.PublicUser
import com.lorvirix.cortex.api.APIParameterFactory
import com.lorvirix.cortex.api.helpers.Body
import com.lorvirix.cortex.api.helpers.FastBodyProperty
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.contextobjects.Facet
import com.lorvirix.cortex.model.contextobjects.ObjectInstance
import java.io.File
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import okhttp3.Response

class UserRepository (
        private val context: Application,
        private val axon: MDAxon,
        private val studyRepository: StudyRepository,
        private val preferences: PatientAppPreferences,
        private val axonPrefs: AxonPrefs
): CoroutineScope {
    private val job: CompletableJob = Job()
    /**
     * Work runs on the IO dispatcher under one shared job, so cancel() can stop every coroutine
     * this repository starts, including thumbnail downloads.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    // users
    /**
     * [UserAccountStatus] captures the possible values of the account auth status.
     */
    enum class UserAccountStatus {
        /** Represents the user's status as being logged in */
        LOGGED_IN,
        /** Represents that the user doesn't/can't login */
        PUBLIC_USER,
        /** Represents that the user is logged out */
        UNAUTHENTICATED;

        companion object {
            /**
             * Creates an [UserAccountStatus] from a String value. Unknown values
             * default to [UNAUTHENTICATED].
             *
             * @param status string representation of the status
             *
             * @return [UserAccountStatus] corresponding to the status provided
             */
            fun from(status: String): UserAccountStatus = when (status) {
                "account" -> LOGGED_IN
                "publicUser" -> PUBLIC_USER
                "noAuthEntity" -> UNAUTHENTICATED
                else -> {
                    // Unknown strings, including the "noauth" fallback, land here instead of
                    // throwing.
                    Log.w(TAG, "Invalid status: $status defaulting to UNAUTHENTICATED")
                    UNAUTHENTICATED
                }
            }
        }
    }
    data class UserAccountStatusEvent(
            val newValue: UserAccountStatus,
            val oldValue: UserAccountStatus
    )
    /**
     * A [UserAccountLogoutObserver] observes account changes and fires an event when
     * the prior status was logged in.
     */
    private inner class UserAccountLogoutObserver(
            private val logoutEvents: SingleMediatorEvent<Unit>
    ): Observer<UserAccountStatusEvent> {
        override fun onChanged(value: UserAccountStatusEvent?) {
            // Only the old value is checked, so this fires on any change away from LOGGED_IN. It
            // also fires on LOGGED_IN to LOGGED_IN.
            if (value != null && value.oldValue == UserAccountStatus.LOGGED_IN) {
                logoutEvents.call()
            }
        }
    }
    /**
     * [accountLogoutEvents] is a [LiveData] which fires when the prior status
     * of the account was logged in.
     */
    val accountLogoutEvents: LiveData<Unit>
        get() {
            // Every read of this property builds a new event and adds a new observer to the same
            // status stream. Callers should read it once and keep the result.
            val logoutEvents = SingleMediatorEvent<Unit>()
            return logoutEvents.apply { addSource(accountAuthStatusEvents, UserAccountLogoutObserver(logoutEvents)) }
        }

    /**
     * [accountAuthStatusEvents] represents when the account's status changes to/from
     * logged in and/or logged out. It lazily registers on an observable account status
     * change.
     */
    private val accountAuthStatusEvents: LiveData<UserAccountStatusEvent> by lazy {
        MutableLiveData<UserAccountStatusEvent>().also {
            // This runs once, on first access of the lazy value. The repository is the observer
            // key, and every later status change reuses this one LiveData.
            NotificationCenter.defaultCenter().registerObserver(this, "kAuthEntityChangedNotification",
                    AccountAuthStatusReceiver(it))
        }
    }

    /**
     * The secondary constructors set exactly one of account or fault. The primary constructor
     * allows both or neither.
     */
    class LoginResponse(val account: Account?, val fault: Fault?) {
        constructor(account: Account?): this(account, null)
        constructor(fault: Fault): this(null, fault)
    }

    private class AccountAuthStatusReceiver(events: MutableLiveData<UserAccountStatusEvent>)
        : WeakReferenceLiveSafeResultReceiver<MutableLiveData<UserAccountStatusEvent>>(events) {
        override fun onReceiveResult(state: MutableLiveData<UserAccountStatusEvent>, resultCode: Int,
                                     resultData: Bundle) {
            // A missing key falls back to "noauth". from() does not map that string, so it logs a
            // warning and returns UNAUTHENTICATED.
            state.value = UserAccountStatusEvent(
                    newValue = UserAccountStatus.from(resultData.getString("newValue", "noauth")),
                    oldValue = UserAccountStatus.from(resultData.getString("oldValue", "noauth")))
        }
    }

    /**
     * [fetchUserThumbnail] downloads the thumbnail of the current user
     */
    private fun fetchUserThumbnail() {
        // With no current user, no image, or no "content" facet, nothing is downloaded.
        val facet = axon.cortex.currentUser?.image?.getFacet("content") ?: return
        launch {
            FetchUserThumbnailRequest(facet).run()
        }
    }

    class SuccessFaultResponse(
        val success: Boolean = false,
        val fault: Fault? = null
    )

    class ForgotPasswordResponse(val success: Boolean, val fault: Fault? = null) {
        constructor(success: Boolean) : this(success, null)

        /**
         * A fault always means success is false.
         */
        constructor(fault: Fault) : this(false, fault)
    }

    /**
     * [reset] clears the preferences and resets the study repository
     */
    fun reset() {
        preferences.clearAll()
        studyRepository.reset()
    }

    /**
     * [clearUserData] resets this repository and deletes saved files on device
     */
    fun clearUserData() {
        axon.invitationToken = null
        preferences.clearAll()
        // Each delete has its own try, so one failed file does not stop the remaining deletions or
        // the final reset.
        try {
            AppUtils.deleteConsentPDF(context)
        } catch (e: FileStorageException) {
            e.printStackTrace()
        }
        try {
            AppUtils.deleteConfigurationFile(context, "studyLogo.png")
        } catch (e: FileStorageException) {
            e.printStackTrace()
        }
        try {
            AppUtils.deleteConfigurationFile(context, "orgLogo.png")
        } catch (e: FileStorageException) {
            e.printStackTrace()
        }
        try {
            AppUtils.deleteThumbnailFromDevice(context)
        } catch (e: FileStorageException) {
            e.printStackTrace()
        }
        // reset() calls clearAll again. It also resets the study repository, which the steps above
        // do not do.
        reset()
    }

    /**
     * [cancel] cancels any launched co-routines
     */
    fun cancel() {
        // Only the children are cancelled. The job itself stays active, so later launch calls on
        // this scope still run. Cancelling the job instead would leave the scope unable to start
        // anything.
        coroutineContext.cancelChildren()
    }

    /*
* ACCOUNTS
* */
    /**
     * [saveAccountData] used to set any fields in the shared preferences
     * from the [Account] after a successful login
     */
    fun saveAccountData(account: Account) {
        preferences.isAuthorized = true
        preferences.wasLoggedIn = true
        preferences.hasBeenLoggedIn = true
        preferences.userId = account.id.stringRepresentation()
        // The comparison is case-sensitive. An email that differs only in case still resets the
        // notification warning. A null stored email also counts as a change.
        if (!preferences.email.equals(account.email, false)) {
            preferences.notificationWarningIsChecked = false
        }
        preferences.email = account.email
        preferences.dob = AppUtils.reformatDateForClient(context, account.dob)
        // A null gender or mobile leaves the previously stored value in place instead of clearing
        // it.
        account.gender?.let { preferences.gender = it.toString() }
        account.mobile?.let { preferences.phoneNumber = it }
    }

    /**
     * [getCurrentUser] fetches the currently logged in [Account] from the axon sdk
     */
    fun getCurrentUser(): Account? {
        return axon.cortex.currentUser
    }

    /**
     * [getPublicUser] gives access to the [PublicUser] saved in the axon sdk
     */
    fun getPublicUser(): PublicUser? {
        // This cast throws ClassCastException if axon does not also implement MDAxonInternal.
        return (axon as MDAxonInternal).publicUser
    }

    /**
     * [setPublicUser] sets the provided [PublicUser] to a field in the axon sdk
     * @param publicUser the [PublicUser] to set
     */
    fun setPublicUser(publicUser: PublicUser?) {
        axon.publicUser = publicUser
    }

    /**
     * [getPublicUserId] returns the public user id saved in the axon preferences
     */
    fun getPublicUserId(): String? {
        return axonPrefs.publicUserId
    }

    /**
     * [setInvitationToken] sets an invitation token to a field in the axon sdk
     */
    fun setInvitationToken(token: String?) {
        axon.invitationToken = token
    }

    /**
     * [forgotPassword] submits a forgot password request to the host for a given email address
     * @param email email address of the user
     * @return [LiveData] with the [ForgotPasswordResponse] of the request
     */
    fun forgotPassword(email: String): LiveData<ForgotPasswordResponse> =
            MutableLiveData<ForgotPasswordResponse>().also { livedata ->
                if (email.isEmpty()) {
                    // The exception is thrown synchronously to the caller. No LiveData is returned
                    // and no request is sent.
                    throw IllegalArgumentException("Email cannot be empty")
                }
                val callback = object : ObjectFaultCallback<Response> {
                    override fun call(result: Response?, fault: Fault?) {
                        // postValue can be called from whatever thread delivers the callback.
                        livedata.postValue(if (fault == null) ForgotPasswordResponse(true) else ForgotPasswordResponse(fault))
                    }
                }
                axon.cortex.requestPasswordReset(email, callback)
            }

    /**
     * [login] logs the user in with the given email and password and saves the
     * account data if successful.
     * @return [LiveData] with the [LoginResponse] of the request
     */
    fun login(email: String, password: String, verificationToken: String?): LiveData<LoginResponse> =
            MutableLiveData<LoginResponse>().apply {
                axon.logIn(email, password, verificationToken, object : ObjectOrFaultCallback<Account> {
                    override fun onFault(fault: Fault) {
                        postValue(LoginResponse(fault))
                    }

                    override fun onObject(account: Account?) {
                        try {
                            // The image path is stored even when the account turns out to be null.
                            preferences.imagePath = "${context.filesDir.path}//lorvirix/profile/"
                        } catch (e: NullPointerException) {
                            MDLog.e(TAG, e.message)
                        }

                        // A null account posts nothing, so observers never get a response.
                        account?.let {
                            // Preferences are saved before posting, so observers see the updated
                            // values. The thumbnail download starts only after that.
                            saveAccountData(it)
                            postValue(LoginResponse(it))
                            fetchUserThumbnail()
                        }
                    }
                })
            }

    /**
     * [resendVerificationPin] calls axon.resendVerificationPin to complete the
     * resend pin request
     * @param email user email
     * @param callback [SuccessOrFaultCallback]
     */
    fun resendVerificationPin(email: String, callback: SuccessOrFaultCallback) {
        axon.resendVerificationPin(email, callback)
    }

    /**
     * [verifyToken] tries to verify the token with host using the axon sdk
     */
    fun verifyToken(token: String?): LiveData<StudyResponse<Boolean>> =
        MutableLiveData<StudyResponse<Boolean>>().apply {
            // A null token only logs. The returned LiveData never emits.
            if (null == token) {
                MDLog.e(TAG, "Invitation token cannot be null")
            } else {
                axon.verifyToken(token, object : SuccessOrFaultCallback {
                    override fun onFault(fault: Fault) {
                        this@apply.postValue(StudyResponse(fault))
                    }

                    override fun onSuccess() {
                        // The verified flag is stored before observers are told of success.
                        this@UserRepository.wasUserEmailVerified(true)
                        this@apply.postValue(StudyResponse(true))
                    }
                })
            }
        }

    /*
     * Account specific methods to update the Account instance on the host
     * */

    /*
     * Get logOut response from the SDK, if Fault is null then we are logged out
     * */
    fun logout(): LiveData<SuccessFaultResponse> {
        return MutableLiveData<SuccessFaultResponse>().also {
            val callback = object : ObjectFaultCallback<Response> {
                override fun call(result: Response?, fault: Fault?) {
                    it.postValue(SuccessFaultResponse(fault == null, fault))
                }
            }
            axon.cortex.logout(callback)
        }
    }

    /*
     * Get a thumbnail from the device and upload it to the host.
     * */
    fun uploadNewThumbnail(image: File): LiveData<SuccessFaultResponse> {
        val returnValueLiveData = MutableLiveData<SuccessFaultResponse>()

        // THUMBNAIL_MAX (400) is passed as both the width and the height limit.
        val thumbBitmapFile = AppUtils.resizeBitmap(
            image,
            THUMBNAIL_MAX,
            THUMBNAIL_MAX
        )

        // A failed local save is only logged. The upload still goes ahead with the resized file.
        try {
            AppUtils.saveThumbnailToDevice(context, thumbBitmapFile)
        } catch (e: FileStorageException) {
            e.printStackTrace()
        }

        val callback = ObjectFaultCallback<Account> { _, fault ->
            returnValueLiveData.postValue(SuccessFaultResponse(fault == null, fault))
        }

        // With no current user nothing is uploaded, and the returned LiveData never emits.
        getCurrentUser()?.id?.let {
            axon.cortex.updateAccount(
                    it,
                    null, null, null,
                    thumbBitmapFile,
                    null, callback
            )
        }

        return returnValueLiveData
    }

    /*
     * Set the timezone on the host for the Account.
     * */
    fun updateAccountTimeZone() {
        getCurrentUser()?.let { user ->
            val body = Body()
            val timeZone = TimeZone.getDefault()
            //using seconds, device returns in ms
            val timeZoneToUtcOffsetInSeconds = timeZone.getOffset(System.currentTimeMillis()) / 1000
            val jso = JsonObject()
            // The offset is sent as a string, not a number.
            jso.addProperty("c_utc_offset", timeZoneToUtcOffsetInSeconds.toString())
            body.addProperty(FastBodyProperty(jso))
            // A failure is only logged. Callers get no result from this method.
            val objectCallback = ObjectFaultCallback<ObjectInstance> { _, fault ->
                if (fault != null) {
                    Log.w(TAG, "Unable to update timezone..")
                }
            }
            axon.cortex.updateObject("accounts",
                    user.id,
                    body,
                    objectCallback)
        }
    }

    /**
     * [setUserLocaleOnAxon] updates the locale of the current account on the host
     * @param locale new locale string
     */
    fun setUserLocaleOnAxon(locale: String): LiveData<Boolean> =
            MutableLiveData<Boolean>().apply {

                this@UserRepository.getCurrentUser()?.let {

                    axon.cortex.put("account/${it.id.stringRepresentation()}", null,
                            APIParameterFactory.parametersWithCustomParameters("locale", locale).parametersAsJson,
                            object : ObjectFaultCallback<Response> {
                                override fun call(result: Response?, fault: Fault?) {
                                    postValue(fault == null)
                                }
                            })

                } ?: this.postValue(false)
            }

    fun saveEncryptedPassword(password: String, isFingerprintSwitchChecked: Boolean) {
        // Nothing is stored when the device has no fingerprint sensor.
        if (CryptUtils.isFingerprintSensorAvailable(context)) {
            val keyPref = preferences.userPassword
            // Fingerprint use is switched on only when no password was stored before and the
            // switch is checked. This method never switches it off.
            if ((keyPref == null || keyPref.isEmpty()) && isFingerprintSwitchChecked) {
                preferences.isUsingFingerprint = true
            }
            // Any earlier stored value is overwritten, whatever the switch state.
            preferences.userPassword = CryptUtils.encryptString(password)
        }

    }

    /**
     * This reads the SDK's current user, not the isAuthorized preference.
     */
    fun isUserLoggedIn(): Boolean {
        return getCurrentUser() != null
    }

    /**
     * [wasUserEmailVerified] simple setter for letting preferences know if the email was verified
     */
    fun wasUserEmailVerified(verified: Boolean) {
        preferences.emailVerified = verified
    }

    /**
     * [wasUserEmailVerified] simple getter for returning if the email was verified
     */
    fun wasUserEmailVerified(): Boolean {
        return preferences.emailVerified
    }

    fun hasBeenIntroduced(hasIt: Boolean) {
        preferences.hasBeenIntroduced = hasIt
    }

    fun hasBeenIntroduced() = preferences.hasBeenIntroduced

    fun hasBeenLoggedIn(hasIt: Boolean) {
        preferences.hasBeenLoggedIn = hasIt
    }

    fun hasBeenLoggedIn() = preferences.hasBeenLoggedIn

    fun hasJoinedStudy(hasIt: Boolean) {
        preferences.hasJoinedStudy = hasIt
    }

    fun hasJoinedStudy() = preferences.hasJoinedStudy

    /**
     * [FetchUserThumbnailRequest] downloads the given thumbnail [Facet]
     */
    private inner class FetchUserThumbnailRequest(
        private val facet: Facet
    ) : BaseResult(), CoroutineScope {
        /**
         * The request shares the repository's context, so cancel() also stops a running download.
         */
        override val coroutineContext: CoroutineContext
            get() = this@UserRepository.coroutineContext

        fun run() {
            FacetClient(axon.httpClientInterface)
                .withBaseURL("application")
                .requestDownload(facet, null, CompletableFile {
                    // A null error from the download means success. Any other value is wrapped
                    // into a fault.
                    if (it == null)
                        emitSuccess(null)
                    else
                        emitFault(
                            SDKFault.reasonWrap(
                                it, "Failed to download Facet thumbnail:"
                            )
                        )
                })
        }
    }

    private companion object {
        const val THUMBNAIL_MAX = 400
        const val TAG = "LoginViewModel"
    }
}

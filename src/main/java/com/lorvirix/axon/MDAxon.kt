package com.lorvirix.axon

import android.app.Application
import android.content.Context
import com.lorvirix.axon.callbacks.ObjectOrFaultCallback
import com.lorvirix.axon.callbacks.SuccessOrFaultCallback
import com.lorvirix.axon.model.PublicUser
import com.lorvirix.cortex.CortexClient
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.model.contextobjects.Account
import okhttp3.Response

class MDAxon(context: Application) : MDAxonInternal {
    private val prefs = AxonPrefs(context)
    val cortex = CortexClient(context)
    val httpClientInterface get() = cortex.http
    var invitationToken: String? = null
    override var publicUser: PublicUser? = null
        set(value) {
            field = value
            prefs.publicUserId = value?.id
            cortex.publicUserId = value?.id
        }

    fun logIn(email: String, password: String, verificationToken: String?, callback: ObjectOrFaultCallback<Account>) =
            cortex.login(email, password, verificationToken) { account, fault ->
                if (fault != null) callback.onFault(fault) else callback.onObject(account)
            }

    fun verifyToken(token: String, callback: SuccessOrFaultCallback) = cortex.verifyToken(token, relay(callback))

    fun resendVerificationPin(email: String, callback: SuccessOrFaultCallback) = cortex.resendVerificationPin(email, relay(callback))

    fun setPreferredLocale(context: Context, locale: String) {
        AxonPrefs(context).preferredLocale = locale
    }

    private fun relay(callback: SuccessOrFaultCallback) =
            ObjectFaultCallback<Response> { _, fault -> if (fault != null) callback.onFault(fault) else callback.onSuccess() }
}

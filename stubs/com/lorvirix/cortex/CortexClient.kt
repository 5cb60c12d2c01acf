// Stand-in for the backend SDK's client (no real library): keeps the session, announces sign-in changes
// and hands every call to the in-process CortexServer.
package com.lorvirix.cortex

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject
import com.lorvirix.cortex.CortexServer.Companion.fault
import com.lorvirix.cortex.api.HttpClientInterface
import com.lorvirix.cortex.api.helpers.Body
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.ObjectId
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.contextobjects.ObjectInstance
import java.io.File
import okhttp3.Request
import okhttp3.Response

class CortexClient(context: Context) {
    private val server = CortexServer()
    val http = HttpClientInterface(context, server)
    private var session: String? = null
    private var authEntity = "noAuthEntity"
    var publicUserId: String? = null
        set(value) { field = value; authChanged() }
    val currentUser: Account? get() = session?.let(server::account)

    fun login(email: String, password: String, token: String?, callback: ObjectFaultCallback<Account>) = reply(callback) {
        server.login(email, password, token).also { session = it.email; authChanged() }
    }

    fun logout(callback: ObjectFaultCallback<Response>) = reply(callback) {
        session ?: throw fault("kNotLoggedIn", "No account is signed in")
        session = null
        authChanged()
        ok("accounts/me/logout")
    }

    fun requestPasswordReset(email: String, callback: ObjectFaultCallback<Response>) =
            reply(callback) { server.requestPasswordReset(email); ok("accounts/request-password-reset") }

    fun resendVerificationPin(email: String, callback: ObjectFaultCallback<Response>) =
            reply(callback) { server.issuePin(email); ok("accounts/resend-pin") }

    fun verifyToken(token: String, callback: ObjectFaultCallback<Response>) =
            reply(callback) { server.verify(token); ok("accounts/verify") }

    fun updateAccount(id: ObjectId, mobile: String?, gender: String?, dob: String?, image: File?, locale: String?,
                      callback: ObjectFaultCallback<Account>) = reply(callback) {
        val changes = JsonObject()
        mapOf("mobile" to mobile, "gender" to gender, "dob" to dob, "locale" to locale).forEach { (k, v) -> v?.let { changes.addProperty(k, it) } }
        server.update(self(id), changes).also { account -> image?.let { server.storeImage(account, it) } }
    }

    fun updateObject(objectName: String, id: ObjectId, body: Body, callback: ObjectFaultCallback<ObjectInstance>) = reply(callback) {
        if (objectName != "accounts") throw fault("kNotFound", "No object $objectName")
        server.update(self(id), body.json)
    }

    @Suppress("UNUSED_PARAMETER")
    fun put(path: String, query: Map<String, String>?, json: JsonObject, callback: ObjectFaultCallback<Response>) = reply(callback) {
        if (!path.startsWith("account/")) throw fault("kNotFound", "No route $path")
        server.update(self(ObjectId(path.removePrefix("account/"))), json)
        ok(path)
    }

    private fun self(id: ObjectId) = currentUser?.takeIf { it.id.stringRepresentation() == id.stringRepresentation() }
            ?: throw fault("kAccessDenied", "Not signed in as account ${id.stringRepresentation()}")

    private fun ok(path: String) = server.respond(Request.Builder().url(http.baseUrl + path).build(), 200)

    private fun authChanged() {
        val old = authEntity
        authEntity = if (session != null) "account" else if (publicUserId != null) "publicUser" else "noAuthEntity"
        if (old != authEntity) NotificationCenter.defaultCenter().post("kAuthEntityChangedNotification",
                Bundle().apply { putString("newValue", authEntity); putString("oldValue", old) })
    }

    private fun <T> reply(callback: ObjectFaultCallback<T>, work: () -> T) {
        val result = try { work() } catch (e: FaultException) { return callback.call(null, e.fault) }
        callback.call(result, null)
    }
}

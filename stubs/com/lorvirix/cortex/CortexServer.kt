// Stand-in for the backend server (no real service): holds accounts from a JSON file (system property
// "cortex.accounts", default stubs/accounts.json), uploaded files and issued pins, all in process.
package com.lorvirix.cortex

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.ObjectId
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.contextobjects.Facet
import java.io.File
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class FaultException(val fault: Fault) : Exception(fault.message)

class CortexServer : Interceptor {
    private val passwords = HashMap<String, String>()
    private val accounts by lazy {
        File(System.getProperty("cortex.accounts", "stubs/accounts.json")).reader().use { JsonParser.parseReader(it).asJsonArray }.associate {
            val json = it.asJsonObject
            val email = json["email"].asString.lowercase()
            passwords[email] = json.remove("password").asString
            email to Account(ObjectId(UUID.nameUUIDFromBytes(email.toByteArray()).toString().replace("-", "").take(24)), json)
        }
    }
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val pins = HashMap<String, String>()
    private val random = SecureRandom()

    fun account(email: String): Account = accounts[email.lowercase()] ?: throw fault("kNotFound", "No account for $email")

    fun login(email: String, password: String, token: String?): Account {
        val account = accounts[email.lowercase()]
        if (account == null || passwords[email.lowercase()] != password) throw fault("kInvalidCredentials", "Invalid email or password")
        token?.let(::verify)
        return account
    }

    fun requestPasswordReset(email: String) = Log.i(TAG, "Password reset link sent to ${account(email).email}")

    @Synchronized
    fun issuePin(email: String) = "%06d".format(random.nextInt(1000000)).also {
        pins[it] = account(email).email
        Log.i(TAG, "Verification pin for $email: $it")
    }

    @Synchronized
    fun verify(token: String) {
        pins.remove(token) ?: throw fault("kInvalidToken", "Invalid verification token")
    }

    fun update(account: Account, json: JsonObject) = account.apply { json.entrySet().forEach { (k, v) -> properties.add(k, v) } }

    fun storeImage(account: Account, image: File) = account.apply {
        val url = "accounts/${id.stringRepresentation()}/image/content"
        files[url] = image.readBytes()
        this.image = Account.Image(mapOf("content" to Facet("content", image.name, url)))
    }

    fun respond(request: Request, code: Int, body: ByteArray = "{}".toByteArray()): Response = Response.Builder()
            .request(request).protocol(Protocol.HTTP_1_1).code(code).message(if (code == 200) "OK" else "Not Found")
            .body(body.toResponseBody("application/octet-stream".toMediaType())).build()

    override fun intercept(chain: Interceptor.Chain): Response = chain.request().let { request ->
        files[request.url.encodedPath.substringAfter("/application/")]?.let { respond(request, 200, it) } ?: respond(request, 404)
    }

    companion object {
        const val BASE_URL = "https://cortex.invalid/"
        private const val TAG = "CortexServer"

        fun fault(code: String, message: String) = FaultException(Fault(code, message))
    }
}

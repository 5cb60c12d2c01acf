package com.lorvirix.axon.flask.televisit

/** Keeps the ongoing televisit call (its room id); no video service runs here. */
class TelevisitManager {
    var currentCall: String? = null

    fun endCall() {
        currentCall = null
    }
}

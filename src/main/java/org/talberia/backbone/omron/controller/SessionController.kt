package org.talberia.backbone.omron.controller

import android.os.Bundle
import android.os.Looper
import jp.co.ohq.ble.OHQDeviceManager
import jp.co.ohq.ble.enumerate.OHQDetailedState
import jp.co.ohq.ble.enumerate.OHQSessionOptionKey
import org.talberia.backbone.omron.model.entity.SessionData

/** Runs one session at a time with a monitor, reporting on [looper] (the caller's when null); [cancel] ends it without a report. */
class SessionController(private val listener: Listener, private val looper: Looper?) {

    interface Listener {
        fun onSessionComplete(sessionData: SessionData)
        fun onDetailedStateChanged(newState: OHQDetailedState)
    }

    private var cancelSession: (() -> Unit)? = null

    /** The stand-in monitor needs no bonding or connection settings, so [config] changes nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setConfig(config: Bundle) {}

    fun isInSession() = cancelSession != null

    fun startSession(identifier: String, options: Map<OHQSessionOptionKey, Any>) {
        if (isInSession()) return
        cancelSession = OHQDeviceManager.startSession(identifier, options, looper ?: Looper.myLooper()!!, listener::onDetailedStateChanged) {
            cancelSession = null
            listener.onSessionComplete(SessionData(identifier, it))
        }
    }

    fun cancel() {
        cancelSession?.invoke()
        cancelSession = null
    }
}

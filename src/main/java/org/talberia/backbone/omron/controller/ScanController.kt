/*
 * A self-reposting Runnable on a main-looper Handler calls OHQDeviceManager.scan and turns each
 * entry into a DiscoveredDevice for the listener. Because of the scanning flag, a repeated
 * startScan or stopScan returns at once.
 */
package org.talberia.backbone.omron.controller

import android.os.Handler
import android.os.Looper
import jp.co.ohq.ble.OHQDeviceManager
import jp.co.ohq.ble.enumerate.OHQCompletionReason
import org.talberia.backbone.omron.model.entity.DiscoveredDevice

/** While scanning, reports the monitors found every [SCAN_INTERVAL] ms on the main looper (an empty list when none). */
class ScanController(private val listener: Listener) {

    interface Listener {
        fun onScan(discoveredDevices: MutableList<DiscoveredDevice>)
        fun onScanCompletion(reason: OHQCompletionReason)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var scanning = false
    private val report = object : Runnable {
        override fun run() {
            // Re-posting comes before reporting, so the next poll stays queued even if onScan
            // throws.
            handler.postDelayed(this, SCAN_INTERVAL)
            listener.onScan(OHQDeviceManager.scan().mapTo(mutableListOf()) { DiscoveredDevice(it.first, it.second) })
        }
    }

    fun startScan() {
        if (scanning) return
        scanning = true
        // The first report arrives one interval after starting, not at once.
        handler.postDelayed(report, SCAN_INTERVAL)
    }

    fun stopScan() {
        if (!scanning) return
        scanning = false
        handler.removeCallbacks(report)
        // Completion is reported only when a running scan stops, and always as Canceled.
        listener.onScanCompletion(OHQCompletionReason.Canceled)
    }

    companion object {
        const val SCAN_INTERVAL = 1000L
    }
}

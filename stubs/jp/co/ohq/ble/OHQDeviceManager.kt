// Stand-in for the monitor vendor's BLE SDK (not the SDK itself): a plain device manager. The monitors
// "in range" are read from the system property ohq.devices, "address,rssi" pairs split by ';'.
package jp.co.ohq.ble

import android.os.Handler
import android.os.Looper
import jp.co.ohq.ble.enumerate.OHQCompletionReason
import jp.co.ohq.ble.enumerate.OHQDetailedState
import jp.co.ohq.ble.enumerate.OHQSessionOptionKey

object OHQDeviceManager {
    const val DEVICES_PROPERTY = "ohq.devices"
    private const val CONNECT_TIME = 1000L
    private const val DEFAULT_WAIT_TIME = 10000L

    fun scan(): List<Pair<String, Int>> = System.getProperty(DEVICES_PROPERTY).orEmpty().split(';').mapNotNull {
        val parts = it.split(',')
        parts.getOrNull(1)?.trim()?.toIntOrNull()?.let { rssi -> parts[0].trim() to rssi }
    }

    /** Returns the session's cancel action; a cancelled session reports nothing more. */
    fun startSession(address: String, options: Map<OHQSessionOptionKey, Any>, looper: Looper,
                     onState: (OHQDetailedState) -> Unit, onEnd: (OHQCompletionReason) -> Unit): () -> Unit {
        val inRange = scan().any { it.first.equals(address, true) }
        val wait = options[OHQSessionOptionKey.ConnectionWaitTimeKey] as Long? ?: DEFAULT_WAIT_TIME
        val handler = Handler(looper)
        val end = Runnable {
            onState(OHQDetailedState.Disconnected)
            onEnd(if (inRange) OHQCompletionReason.Disconnected else OHQCompletionReason.ConnectionTimedOut)
        }
        onState(OHQDetailedState.Connecting)
        handler.postDelayed(end, if (inRange) CONNECT_TIME else wait)
        return { handler.removeCallbacks(end) }
    }
}

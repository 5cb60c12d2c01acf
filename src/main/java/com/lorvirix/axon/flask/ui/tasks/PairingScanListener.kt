/*
 * Reacts to each scan result by stopping the scan and starting a session with the strongest-signal
 * device, or, once enough empty scans have passed, stopping and asking the user to retry or
 * cancel. The scan controller and the completedScans counter belong to the fragment and are shared
 * with it.
 */
package com.lorvirix.axon.flask.ui.tasks

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.getLocalizedString
import jp.co.ohq.ble.enumerate.OHQCompletionReason
import org.talberia.backbone.omron.controller.ScanController
import org.talberia.backbone.omron.model.entity.DiscoveredDevice

class PairingScanListener(private val fragment: TasksFragment) : ScanController.Listener {

    override fun onScan(discoveredDevices: MutableList<DiscoveredDevice>) {
        when {
            discoveredDevices.isNotEmpty() -> {
                fragment.scanController.stopScan()
                // Sorts strongest signal first: for RSSI -70 and -50, the comparator returns -50 -
                // (-70) = 20, so -50 goes first.
                discoveredDevices.sortWith(Comparator {
                    d1, d2 ->
                        (d2.rssi - d1.rssi)
                })

                // Index 0 is safe because this branch runs only when the list is non-empty.
                fragment.startSession(discoveredDevices[0].address)
            }
            // Checked only when this scan found nothing.
            fragment.completedScans >= 30 -> {
                // stop scanning
                fragment.scanController.stopScan()
                // The increment at the end of onScan still runs, so the count restarts at 1.
                fragment.completedScans = 0

                MaterialDialog.Builder(fragment.requireContext())
                        .title(getLocalizedString(fragment.requireContext(), fragment.preferences.preferredLocale, R.string.rsb_omron_no_devices_found_title))
                        .content(getLocalizedString(fragment.requireContext(), fragment.preferences.preferredLocale, R.string.rsb_omron_no_devices_found_text))
                        .theme(Theme.LIGHT)
                        .positiveText(getLocalizedString(fragment.requireContext(), fragment.preferences.preferredLocale, R.string.rsb_omron_pairing_retry))
                        .onPositive { _, _ ->
                            fragment.scanController.startScan()
                        }
                        .negativeText(getLocalizedString(fragment.requireContext(), fragment.preferences.preferredLocale, R.string.cancel_button_text))
                        .onNegative { _, _ ->
                            fragment.cancelBluetoothPairing()
                        }
                        .cancelable(false)
                        .build()
                        .show()
            }
        }
        // Runs on every callback, including after a device is found.
        fragment.completedScans++
    }

    override fun onScanCompletion(reason: OHQCompletionReason) {}
}

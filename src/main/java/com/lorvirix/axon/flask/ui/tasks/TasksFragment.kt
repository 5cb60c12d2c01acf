package com.lorvirix.axon.flask.ui.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString
import jp.co.ohq.ble.enumerate.OHQCompletionReason
import jp.co.ohq.ble.enumerate.OHQDetailedState
import jp.co.ohq.ble.enumerate.OHQSessionOptionKey
import kotlinx.android.synthetic.main.fragment_tasks.*
import org.koin.android.ext.android.inject
import org.talberia.backbone.omron.controller.ScanController
import org.talberia.backbone.omron.controller.SessionController
import org.talberia.backbone.omron.model.entity.SessionData
import org.talberia.backbone.utils.TalbeRiaPrefs

/** The Tasks tab: pairs an Omron monitor (the strongest one in range) and shows the pairing state. */
class TasksFragment : Fragment(), SessionController.Listener {

    val preferences: PatientAppPreferences by inject()
    val scanController = ScanController(PairingScanListener(this))
    var completedScans = 0
    private var sessionController: SessionController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_tasks, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pair_button.text = localized(R.string.tasks_pair_monitor)
        pair_button.setOnClickListener {
            completedScans = 0
            showState(R.string.tasks_searching)
            scanController.startScan()
        }
        showPairedState()
    }

    fun startSession(address: String) {
        showState(R.string.tasks_pairing, address)
        sessionController = SessionController(this, null).apply {
            startSession(address, mapOf(OHQSessionOptionKey.ConnectionWaitTimeKey to 8000L))
        }
    }

    override fun onSessionComplete(sessionData: SessionData) {
        if (sessionData.completionReason == OHQCompletionReason.Disconnected) {
            TalbeRiaPrefs(requireContext()).omronDeviceId = sessionData.identifier
            showPairedState()
        } else {
            showState(R.string.tasks_pairing_failed)
        }
    }

    override fun onDetailedStateChanged(newState: OHQDetailedState) {}

    fun cancelBluetoothPairing() {
        scanController.stopScan()
        sessionController?.cancel()
        showPairedState()
    }

    override fun onDestroyView() {
        cancelBluetoothPairing()
        super.onDestroyView()
    }

    private fun showPairedState() {
        val deviceId = TalbeRiaPrefs(requireContext()).omronDeviceId
        if (deviceId == null) showState(R.string.tasks_not_paired) else showState(R.string.tasks_paired, deviceId)
    }

    private fun showState(id: Int, vararg args: Any) {
        pairing_state?.text = localized(id).format(*args)
    }

    private fun localized(id: Int) = getLocalizedString(requireContext(), preferences.preferredLocale, id)
}

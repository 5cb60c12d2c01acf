/*
 * Runs a task whose single step is a Bluetooth-check instruction and checks how it reacts to the
 * adapter's state. runSession sets up a paired monitor in three places: the DEVICES_PROPERTY scan
 * list, the stored device id and the shadow adapter's bonded devices. It then launches
 * TaskActivity and expects the preload view to hide within two simulated seconds while Next starts
 * disabled. With Bluetooth on, Next then finishes the task with RESULT_OK; with it off, an alert
 * must appear whose positive button closes the task.
 */
package org.talberia.backbone.omron.controller

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.lorvirix.axon.R
import com.lorvirix.axon.model.talberia.steps.instruction.RSInstructionLayout
import com.lorvirix.axon.model.talberia.steps.instruction.RSInstructionStep
import jp.co.ohq.ble.OHQDeviceManager.DEVICES_PROPERTY
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.talberia.backbone.ui.TaskActivity
import org.talberia.backbone.utils.TalbeRiaPrefs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OmronInstructionSessionTest {
    private val address = "AA:BB:CC:DD:EE:01"
    private val main = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        // Cleared so the scan list does not carry over into later tests in the same JVM.
        System.clearProperty(DEVICES_PROPERTY)
    }

    /**
     * Child 1 of the submit bar is the Next button.
     */
    private fun next(activity: Activity) = activity.requireViewById<ViewGroup>(R.id.submit_bar).getChildAt(1)

    /**
     * Silences the deprecation warning for BluetoothAdapter.getDefaultAdapter.
     */
    @Suppress("DEPRECATION")
    private fun runSession(bluetoothOn: Boolean): Activity {
        System.setProperty(DEVICES_PROPERTY, "$address,-50")
        TalbeRiaPrefs(getApplication()).omronDeviceId = address
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setBondedDevices(setOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)))
        adapter.setState(if (bluetoothOn) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
        val step = RSInstructionStep("cuff").apply { isBluetoothCheckStep = true }
        val intent = TaskActivity.newIntent(getApplication(), "b7c29473-96ec-44ae-ac8c-c71f9c8df954", arrayListOf(step))
        val activity = Robolectric.buildActivity(TaskActivity::class.java, intent).setup().get()
        val preload = activity.requireViewById<View>(R.id.omron_preload_container)
        assertEquals(View.VISIBLE, preload.visibility)
        assertFalse(next(activity).isEnabled)
        // Advances the simulated clock two seconds so the pending session start can run.
        main.idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, preload.visibility)
        return activity
    }

    @Test
    fun sessionStartsByItselfAndEnablesNext() {
        val activity = runSession(true)
        next(activity).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bluetoothOffShowsTheAlertThatClosesTheTask() {
        val activity = runSession(false)
        assertFalse(next(activity).isEnabled)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bluetoothOffAlertAlsoShowsForAWrappedContext() {
        val activity = runSession(false)
        val first = ShadowDialog.getLatestDialog()
        val step = RSInstructionStep("cuff").apply { isBluetoothCheckStep = true; isPartOfOmronTask = true }
        // A second layout built on a ContextThemeWrapper around the activity, not the activity
        // itself, must still raise a new alert that is showing.
        RSInstructionLayout(ContextThemeWrapper(activity, activity.theme)).initialize(step, null)
        main.idleFor(Duration.ofSeconds(2))
        assertNotSame(first, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}

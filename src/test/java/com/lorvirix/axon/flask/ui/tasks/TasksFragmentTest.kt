/*
 * Tests monitor pairing in TasksFragment: each test adds the fragment to a bare AppCompatActivity,
 * taps the pair button, then advances the main looper's clock so scanning runs. Devices in range
 * are read from the DEVICES_PROPERTY system property as semicolon-separated address,signal pairs,
 * which are cleared after each test. The paired address is read back from TalbeRiaPrefs.
 */
package com.lorvirix.axon.flask.ui.tasks

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import jp.co.ohq.ble.OHQDeviceManager.DEVICES_PROPERTY
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.talberia.backbone.utils.TalbeRiaPrefs
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TasksFragmentTest {
    private val fragment = TasksFragment()

    @Before
    fun setUp() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // commitNow attaches the fragment synchronously, so requireView works right away.
        fragment.requireView().requireViewById<TextView>(R.id.pair_button).performClick()
    }

    @After
    fun tearDown() {
        System.clearProperty(DEVICES_PROPERTY)
    }

    /**
     * Advances the simulated clock by the given seconds, running every task that falls due.
     */
    private fun scan(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun stored() = TalbeRiaPrefs(fragment.requireContext()).omronDeviceId
    private fun state() = fragment.requireView().requireViewById<TextView>(R.id.pairing_state).text
    private fun dialogButton(action: DialogAction) = (ShadowDialog.getLatestDialog() as MaterialDialog)
            .also { assertTrue(it.isShowing) }.getActionButton(action)

    @Test
    fun pairsTheStrongestMonitorInRange() {
        // -40 is greater than -70, so the second address has the stronger signal.
        System.setProperty(DEVICES_PROPERTY, "AA:BB:CC:DD:EE:01,-70;AA:BB:CC:DD:EE:02,-40")
        scan(3)
        assertEquals("AA:BB:CC:DD:EE:02", stored())
        assertEquals("Paired with AA:BB:CC:DD:EE:02", state())
    }

    @Test
    fun offersRetryAndCancelAfterThirtyEmptyScans() {
        // With no devices, 30 seconds of scanning show nothing, the dialog appears in the 31st,
        // and after Retry another 30 seconds bring it back; after Cancel, a device that appears
        // later is not paired.
        scan(30)
        assertNull(ShadowDialog.getLatestDialog())
        scan(1)
        dialogButton(DialogAction.POSITIVE).performClick()
        scan(30)
        dialogButton(DialogAction.NEGATIVE).performClick()
        System.setProperty(DEVICES_PROPERTY, "AA:BB:CC:DD:EE:01,-40")
        scan(5)
        assertNull(stored())
        assertEquals("No monitor paired", state())
    }

    @Test
    fun showsPairingStatesAndTheNoMonitorDialogInThePreferredLanguage() {
        GlobalContext.get().get<PatientAppPreferences>().preferredLocale = "de"
        scan(31)
        assertEquals("Kein Messgerät gefunden", (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text)
        dialogButton(DialogAction.NEGATIVE).performClick()
        assertEquals("Kein Messgerät gekoppelt", state())
    }
}

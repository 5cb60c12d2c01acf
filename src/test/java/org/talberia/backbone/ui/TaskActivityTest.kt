/*
 * Runs TaskActivity with an instruction step and a completion step and checks its screens,
 * navigation and result. start writes a 4×4 PNG into the general output directory under the file
 * name the instruction facet uses, then launches the task with an optional key. The key and the
 * completion's success flag change how the final screen behaves. The positive button is child 1 of
 * the submit bar.
 */
package org.talberia.backbone.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvirix.axon.AxonPrefs
import com.lorvirix.axon.AxonSessionInfo
import com.lorvirix.axon.R
import com.lorvirix.axon.model.talberia.steps.completion.RSCompletionStep
import com.lorvirix.axon.model.talberia.steps.instruction.RSInstructionStep
import com.lorvirix.cortex.model.contextobjects.Facet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.views.SubmitBar
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(key: String?, success: Boolean = true): TaskActivity {
        File(AxonSessionInfo.getGeneralOutputDirectory(app), "pic.png").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val steps = arrayListOf<Step>(
            RSInstructionStep("intro").apply {
                title = "Intro"; text = "Welcome"; description = "<a href=\"guide.html\">Guide</a> first"
                facet = Facet("picture", "pic.png", "http://localhost:1/pic.png")
            },
            RSCompletionStep("end").apply { text = "All set"; this.success = success })
        return Robolectric.buildActivity(TaskActivity::class.java, TaskActivity.newIntent(app, key, steps)).setup().get()
    }

    private fun positive(a: Activity) = a.findViewById<SubmitBar>(R.id.submit_bar).getChildAt(1) as TextView

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun runsInstructionThenCompletionAndReturnsResults() {
        val a = start(null)
        shadowOf(Looper.getMainLooper()).idle()
        // The title view shows the step's text, not its title.
        assertEquals("Welcome", text(a, R.id.title))
        // The HTML description is rendered as text, so only the link label remains.
        assertEquals("Guide first", text(a, R.id.description))
        assertNotNull(a.findViewById<ImageView>(R.id.instruction_image).drawable)
        assertEquals("Next", positive(a).text.toString())

        val description = a.findViewById<TextView>(R.id.description)
        description.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
            description.totalPaddingLeft + 1f, description.totalPaddingTop + 1f, 0))
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(ViewWebDocumentActivity::class.java.name, opened.component!!.className)
        assertEquals("file:///android_asset/guide.html", opened.getStringExtra(ViewWebDocumentActivity.EXTRA_URL))

        // Next moves to the completion step, whose success flag shows the success checkmark and
        // turns the button label into Done.
        positive(a).performClick()
        assertEquals("All set", text(a, R.id.title))
        assertTrue(shown(a, R.id.checkmark_success))
        assertFalse(shown(a, R.id.checkmark_failure))
        assertEquals("Done", positive(a).text.toString())

        positive(a).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Results are expected in the result intent as a map from step identifier to StepResult.
        @Suppress("UNCHECKED_CAST")
        val results = shadowOf(a).resultIntent.getSerializableExtra(TaskActivity.EXTRA_RESULTS) as Map<String, StepResult>
        assertEquals(mapOf("intro" to true, "end" to true), results.mapValues { it.value.result })
    }

    /**
     * Back on the second step returns to the first, and back on the first ends the task with
     * RESULT_CANCELED.
     */
    @Test
    fun backGoesToThePreviousStepAndCancelsOnTheFirst() {
        val a = start(null)
        positive(a).performClick()
        a.onBackPressed()
        assertEquals("Welcome", text(a, R.id.title))
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }

    /**
     * With this key, the failed completion hides the action bar, and back leaves the completion
     * screen in place instead of going back or finishing.
     */
    @Test
    fun omronTaskCompletionKeepsBackAndHidesTheActionBar() {
        val a = start("b7c29473-96ec-44ae-ac8c-c71f9c8df954", success = false)
        assertTrue(a.supportActionBar!!.isShowing)
        positive(a).performClick()
        assertTrue(shown(a, R.id.checkmark_failure))
        assertFalse(a.supportActionBar!!.isShowing)
        a.onBackPressed()
        assertEquals("All set", text(a, R.id.title))
        assertFalse(a.isFinishing)
    }

    @Test
    fun buttonsFollowThePreferredLocale() {
        // The locale is stored before the activity starts, so its first layout should already use
        // German labels.
        AxonPrefs(app).preferredLocale = "de"
        assertEquals("Weiter", positive(start(null)).text.toString())
    }
}

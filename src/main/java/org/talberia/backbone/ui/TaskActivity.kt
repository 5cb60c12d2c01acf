/*
 * Keeps a cursor into the step list and a map of results. move shifts the cursor past steps
 * without a layout class, then builds the next StepLayout by reflection and gives it that step's
 * stored result. Running off the front cancels, and running off the end returns the results.
 * Layouts drive it through StepCallbacks. The cursor and results are saved and restored across
 * recreation.
 */
package org.talberia.backbone.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks
import org.talberia.backbone.ui.step.layout.StepLayout
import org.talberia.backbone.utils.isOmronTask

/** Runs a task's steps one by one; returns their results by step id with RESULT_OK after the last. */
class TaskActivity : AppCompatActivity(), StepCallbacks {
    private lateinit var steps: ArrayList<Step>
    /**
     * Keyed by Step.identifier, so steps sharing an identifier overwrite each other's result.
     */
    private var results = HashMap<String, StepResult>()
    private var index = -1
    private var layout: StepLayout? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        steps = intent.getSerializableExtra(EXTRA_STEPS) as ArrayList<Step>
        if (isOmronTask(intent.getStringExtra(EXTRA_TASK_KEY))) steps.forEach { it.isPartOfOmronTask = true }
        savedInstanceState?.let {
            results = it.getSerializable(EXTRA_RESULTS) as HashMap<String, StepResult>
            // Stored one lower so the move(1) below lands back on it: a saved 3 becomes 2, then
            // move(1) makes it 3, provided step 3 still has a layout.
            index = it.getInt(STATE_INDEX) - 1
        }
        move(1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_RESULTS, results)
        outState.putInt(STATE_INDEX, index)
    }

    /** Steps without a screen are passed over. */
    private fun move(direction: Int) {
        // Example: steps A (layout), B (none), C (layout) at index 0; move(1) reaches 1, skips B
        // and stops at 2, while move(-1) from 0 reaches -1 and cancels.
        do index += direction while (index in steps.indices && steps[index].getStepLayoutClass() == null)
        when {
            index < 0 -> return onCancelStep()
            index == steps.size -> {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULTS, results))
                return finish()
            }
        }
        val step = steps[index]
        // The layout class needs a public constructor taking only a Context and must implement
        // StepLayout; otherwise the reflection call or the cast throws.
        val next = step.getStepLayoutClass()!!.getConstructor(Context::class.java).newInstance(this) as StepLayout
        next.initialize(step, results[step.identifier])
        next.setCallbacks(this)
        layout = next
        title = step.title
        setContentView(next.getLayout())
    }

    override fun onSaveStep(action: Int, step: Step?, result: StepResult?) {
        if (step != null && result != null) results[step.identifier] = result
        if (action == 1 || action == -1) move(action)
    }

    /**
     * The elvis reaches super only when no layout is set, since a false from the layout is not
     * null.
     */
    override fun onBackPressed() {
        // a screen reports an unconsumed Back itself, as action -1
        layout?.isBackEventConsumed() ?: super.onBackPressed()
    }

    override fun onCancelStep() {
        layout?.taskCancelled()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onEditCancelStep() {}

    /**
     * A skip counts as a forward save; editStepResult is not used.
     */
    override fun onSkipStep(step: Step?, result: StepResult?, editStepResult: StepResult?) = onSaveStep(1, step, result)

    override fun setActionbarVisible(visible: Boolean) {
        supportActionBar?.run { if (visible) show() else hide() }
    }

    companion object {
        const val EXTRA_TASK_KEY = "task_key"
        const val EXTRA_STEPS = "steps"
        const val EXTRA_RESULTS = "task_results"
        private const val STATE_INDEX = "index"

        fun newIntent(context: Context, taskKey: String?, steps: ArrayList<Step>): Intent =
            Intent(context, TaskActivity::class.java).putExtra(EXTRA_TASK_KEY, taskKey).putExtra(EXTRA_STEPS, steps)
    }
}

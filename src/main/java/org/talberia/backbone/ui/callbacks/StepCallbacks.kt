/*
 * The calls a StepLayout makes to its runner; TaskActivity implements them to save, skip, cancel
 * and toggle the action bar.
 */
package org.talberia.backbone.ui.callbacks

import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step

interface StepCallbacks {
    /** action 1: next step, -1: previous step. */
    fun onSaveStep(action: Int, step: Step?, result: StepResult?)
    fun onCancelStep()
    fun onEditCancelStep()
    fun onSkipStep(step: Step?, result: StepResult?, editStepResult: StepResult?)
    fun setActionbarVisible(visible: Boolean)
}

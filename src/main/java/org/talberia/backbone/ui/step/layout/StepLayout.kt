package org.talberia.backbone.ui.step.layout

import android.view.View
import org.talberia.backbone.result.StepResult
import org.talberia.backbone.step.Step
import org.talberia.backbone.ui.callbacks.StepCallbacks

/** A step's screen. The runner calls initialize before setCallbacks. */
interface StepLayout {
    fun initialize(step: Step?, result: StepResult?)
    fun getLayout(): View
    fun setCallbacks(callbacks: StepCallbacks?)
    fun getStepResult(): StepResult?
    /** True when the screen handled Back itself. */
    fun isBackEventConsumed(): Boolean
    fun setCancelEditMode(isEditCanceled: Boolean)
    fun isEditView(isEditView: Boolean)
    fun setRemoveFromBackStack(removeFromBackStack: Boolean)
    fun enablePositiveAction()
    fun disablePositiveAction()
    fun taskCancelled()
}

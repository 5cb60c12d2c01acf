/*
 * A plain Step that names RSCompletionLayout as its screen, so TaskActivity shows it instead of
 * passing over it as it does layout-less steps.
 */
package com.lorvirix.axon.model.talberia.steps.completion

import org.talberia.backbone.step.Step

class RSCompletionStep(identifier: String) : Step(identifier) {
    @get:JvmName("isSuccess")
    var success = false
    var visible = false
    var description: String? = null
    var isCompletionStep = false

    /**
     * Takes a parameter, so it sits beside the property's no-argument JVM getter of the same name
     * without clashing.
     */
    fun isCompletionStep(value: Boolean) {
        isCompletionStep = value
    }

    override fun getStepLayoutClass() = RSCompletionLayout::class.java
}

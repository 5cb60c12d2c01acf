/*
 * A plain Step with a description, a Bluetooth-check flag and an optional Facet; it names
 * RSInstructionLayout, so TaskActivity shows it.
 */
package com.lorvirix.axon.model.talberia.steps.instruction

import com.lorvirix.cortex.model.contextobjects.Facet
import org.talberia.backbone.step.Step

class RSInstructionStep(identifier: String) : Step(identifier) {
    var description: String? = null
    var isBluetoothCheckStep = false
    var facet: Facet? = null

    override fun getStepLayoutClass() = RSInstructionLayout::class.java
}

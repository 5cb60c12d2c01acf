/*
 * A QuestionStep for a continuous scale defaulting to 0 within 0 to 10 with one fraction digit,
 * plus optional end labels and images; callers keep minimum ≤ default ≤ maximum, as nothing here
 * enforces it.
 */
package com.lorvirix.axon.model.talberia.steps.scale.continuous

import org.talberia.backbone.step.QuestionStep

class RSContinuousScaleStep(identifier: String) : QuestionStep(identifier) {
    var defaultValue = 0f
    var minimumValue = 0f
    var maximumValue = 10f
    var fractionDigitValue = 1
    var minimumDescription: String? = null
    var maximumDescription: String? = null
    var verticalLayout = false
    var minimumImage: String? = null
    var maximumImage: String? = null
}

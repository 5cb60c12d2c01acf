/*
 * A QuestionStep for an integer scale; with the defaults, 0 to 10 by steps of 1, it spans 11
 * values starting at 0.
 */
package com.lorvirix.axon.model.talberia.steps.scale.integer

import org.talberia.backbone.step.QuestionStep

class RSIntegerScaleStep(identifier: String) : QuestionStep(identifier) {
    var defaultValue = 0
    var minimumValue = 0
    var maximumValue = 10
    var stepSize = 1
    var minimumDescription: String? = null
    var maximumDescription: String? = null
    var verticalLayout = false
}

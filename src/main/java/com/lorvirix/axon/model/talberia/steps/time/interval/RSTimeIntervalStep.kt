/*
 * A QuestionStep with a default interval of 0 and a step size of 1.
 */
package com.lorvirix.axon.model.talberia.steps.time.interval

import org.talberia.backbone.step.QuestionStep

class RSTimeIntervalStep(identifier: String) : QuestionStep(identifier) {
    var defaultInterval = 0
    var stepSize = 1
}

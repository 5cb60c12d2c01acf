/*
 * A QuestionStep whose default hour and minute stay null until set.
 */
package com.lorvirix.axon.model.talberia.steps.time.ofday

import org.talberia.backbone.step.QuestionStep

class RSTimeOfDayStep(identifier: String) : QuestionStep(identifier) {
    var defaultHour: Int? = null
    var defaultMinute: Int? = null
}

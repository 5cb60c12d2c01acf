/*
 * A QuestionStep with optional default, minimum and maximum Dates; Date is Serializable, so these
 * travel with the step.
 */
package com.lorvirix.axon.model.talberia.steps.time.date

import org.talberia.backbone.step.QuestionStep
import java.util.Date

class RSDateTimeStep(identifier: String) : QuestionStep(identifier) {
    var isDateOnly = false
    var defaultDate: Date? = null
    var minDate: Date? = null
    var maxDate: Date? = null
}

/*
 * A QuestionStep that must be built with a TextAnswerFormat; nullable bounds and units keep unset
 * apart from zero, and decimal starts false.
 */
package com.lorvirix.axon.model.talberia.steps.numeric

import org.talberia.backbone.answerformat.TextAnswerFormat
import org.talberia.backbone.step.QuestionStep

class RSNumericStep(identifier: String, answerFormat: TextAnswerFormat) : QuestionStep(identifier, answerFormat) {
    var minimum: Float? = null
    var maximum: Float? = null
    var decimal = false
    var units: String? = null
}

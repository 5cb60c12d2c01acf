/*
 * A QuestionStep built with a TextAnswerFormat, holding a maximum length that starts at 0, an
 * optional validation pattern and message, multiline and secure flags that start false, and
 * accountMapping.
 */
package com.lorvirix.axon.model.talberia.steps.text

import org.talberia.backbone.answerformat.TextAnswerFormat
import org.talberia.backbone.step.QuestionStep

class RSTextStep(identifier: String, answerFormat: TextAnswerFormat) : QuestionStep(identifier, answerFormat) {
    var maximumLength = 0
    var validationRegex: String? = null
    var invalidMessage: String? = null
    var allowMultipleLines = false
    var isSecure = false
    var accountMapping: String? = null
}

/*
 * A QuestionStep whose text choices come through the constructor; allowMultiples starts false.
 */
package com.lorvirix.axon.model.talberia.steps.choice.text

import com.lorvirix.axon.model.step.TextChoice
import org.talberia.backbone.step.QuestionStep

class RSTextChoiceStep(identifier: String, val textChoices: List<TextChoice>) : QuestionStep(identifier) {
    var allowMultiples = false
}

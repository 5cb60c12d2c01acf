/*
 * A QuestionStep over text choices; defaultIndex indexes textChoices, so it must stay below that
 * list's size.
 */
package com.lorvirix.axon.model.talberia.steps.scale.text

import com.lorvirix.axon.model.step.TextChoice
import org.talberia.backbone.step.QuestionStep

class RSTextScaleStep(identifier: String, val textChoices: List<TextChoice>) : QuestionStep(identifier) {
    var defaultIndex = 0
    var verticalLayout = false
}

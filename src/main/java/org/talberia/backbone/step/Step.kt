package org.talberia.backbone.step

import org.talberia.backbone.answerformat.TextAnswerFormat
import java.io.Serializable

/** A step of a task. A step with no layout class has no screen of its own. */
open class Step(val identifier: String) : Serializable {
    var title: String? = null
    var text: String? = null
    var key: String? = null
    var isOptional = false
    var isPartOfOmronTask = false
    var primaryColor = 0xFF1565C0.toInt()
    var colorSecondary = 0xFF00897B.toInt()
    var principalTextColor = 0xFF212121.toInt()
    var secondaryTextColor = 0xFF616161.toInt()

    open fun getStepLayoutClass(): Class<*>? = null
}

/** A step that asks for an answer; only these can be the items of a form. */
open class QuestionStep(identifier: String, var answerFormat: TextAnswerFormat? = null) : Step(identifier) {
    var question: String? = null
    var placeholder: String? = null
    var isHidden = false
    var hiddenDefaultValue: String? = null
}

class FormStep(identifier: String, title: String?, text: String?) : Step(identifier) {
    var formSteps: List<QuestionStep> = emptyList()
    var deviceType: String? = null

    init {
        this.title = title
        this.text = text
    }
}

/*
 * A QuestionStep holding picker choices; the step serializes only if each Choice value is
 * serializable.
 */
package com.lorvirix.axon.model.talberia.steps.picker.value

import org.talberia.backbone.model.Choice
import org.talberia.backbone.step.QuestionStep

class RSValuePickerStep(identifier: String, val choices: List<Choice<Any>>) : QuestionStep(identifier)

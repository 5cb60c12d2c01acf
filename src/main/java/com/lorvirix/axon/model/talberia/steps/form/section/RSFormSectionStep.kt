/*
 * A QuestionStep that adds no fields; only its type distinguishes it.
 */
package com.lorvirix.axon.model.talberia.steps.form.section

import org.talberia.backbone.step.QuestionStep

class RSFormSectionStep(identifier: String) : QuestionStep(identifier)

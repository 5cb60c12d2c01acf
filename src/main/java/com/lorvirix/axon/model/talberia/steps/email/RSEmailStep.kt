/*
 * A QuestionStep that adds nothing; its type alone marks it.
 */
package com.lorvirix.axon.model.talberia.steps.email

import org.talberia.backbone.step.QuestionStep

class RSEmailStep(identifier: String) : QuestionStep(identifier)

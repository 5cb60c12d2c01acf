/*
 * A QuestionStep that adds nothing; only its type tells it apart.
 */
package com.lorvirix.axon.model.talberia.steps.bool

import org.talberia.backbone.step.QuestionStep

class RSBooleanStep(identifier: String) : QuestionStep(identifier)

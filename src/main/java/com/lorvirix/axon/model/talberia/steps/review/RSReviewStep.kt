/*
 * A plain Step holding a mutable list of other Steps and a question.
 */
package com.lorvirix.axon.model.talberia.steps.review

import org.talberia.backbone.step.Step

class RSReviewStep(identifier: String) : Step(identifier) {
    val steps = mutableListOf<Step>()
    var question: String? = null
}

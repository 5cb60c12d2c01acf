/*
 * A QuestionStep whose constructor copies title into Step.title; htmlContent and resultType start
 * null.
 */
package com.lorvirix.axon.model.talberia.steps.webview

import org.talberia.backbone.step.QuestionStep

class RSWebViewStep(identifier: String, title: String?) : QuestionStep(identifier) {
    var htmlContent: String? = null
    var resultType: String? = null

    init {
        this.title = title
    }
}

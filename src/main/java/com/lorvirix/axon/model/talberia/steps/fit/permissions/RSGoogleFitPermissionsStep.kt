/*
 * A QuestionStep carrying an optional list of permission strings and an optional description.
 */
package com.lorvirix.axon.model.talberia.steps.fit.permissions

import org.talberia.backbone.step.QuestionStep

class RSGoogleFitPermissionsStep(identifier: String) : QuestionStep(identifier) {
    var permissions: List<String>? = null
    var description: String? = null
}

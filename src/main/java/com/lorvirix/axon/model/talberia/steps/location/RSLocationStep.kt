/*
 * A QuestionStep with one flag, useCurrentLocation, false by default.
 */
package com.lorvirix.axon.model.talberia.steps.location

import org.talberia.backbone.step.QuestionStep

class RSLocationStep(identifier: String) : QuestionStep(identifier) {
    var useCurrentLocation = false
}

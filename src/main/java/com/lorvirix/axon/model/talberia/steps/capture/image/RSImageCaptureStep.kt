/*
 * A QuestionStep adding an optional template Facet, two accessibility strings, a front-camera flag
 * that starts false and an optional description.
 */
package com.lorvirix.axon.model.talberia.steps.capture.image

import com.lorvirix.cortex.model.contextobjects.Facet
import org.talberia.backbone.step.QuestionStep

class RSImageCaptureStep(identifier: String) : QuestionStep(identifier) {
    var templateImage: Facet? = null
    var accessibilityInstructions: String? = null
    var accessibilityHint: String? = null
    var useFrontCamera = false
    var description: String? = null
}

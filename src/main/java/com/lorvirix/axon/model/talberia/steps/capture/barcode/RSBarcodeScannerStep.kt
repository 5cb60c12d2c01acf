/*
 * A QuestionStep that adds three optional text fields, each null until a caller sets it.
 */
package com.lorvirix.axon.model.talberia.steps.capture.barcode

import org.talberia.backbone.step.QuestionStep

class RSBarcodeScannerStep(identifier: String) : QuestionStep(identifier) {
    var stepText: String? = null
    var accessibilityInstructions: String? = null
    var accessibilityHint: String? = null
}

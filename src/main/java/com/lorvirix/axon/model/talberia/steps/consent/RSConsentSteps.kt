/*
 * Two plain Steps: one carries optional consent HTML, the other adds nothing to Step.
 */
package com.lorvirix.axon.model.talberia.steps.consent

import org.talberia.backbone.step.Step

class RSConsentDocumentStep(identifier: String) : Step(identifier) {
    var consentHTML: String? = null
}

class RSConsentSignatureStep(identifier: String) : Step(identifier)

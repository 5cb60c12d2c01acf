/*
 * A QuestionStep carrying a completion list, two flags that start false and two optional strings,
 * all mutable.
 */
package com.lorvirix.axon.model.talberia.steps.autocomplete

import org.talberia.backbone.step.QuestionStep

class RSAutocompleteStep(identifier: String) : QuestionStep(identifier) {
    var completionList: List<String> = emptyList()
    var matchAnywhere = false
    var restricted = false
    var customStringField: String? = null
    var description: String? = null
}

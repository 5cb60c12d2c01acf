/*
 * A QuestionStep whose list of image Facets is set once through the constructor.
 */
package com.lorvirix.axon.model.talberia.steps.choice.image

import com.lorvirix.cortex.model.contextobjects.Facet
import org.talberia.backbone.step.QuestionStep

class RSImageChoiceStep(identifier: String, val imageChoices: List<Facet>) : QuestionStep(identifier)

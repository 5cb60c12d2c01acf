/*
 * Pairs an optional Step with a mutable answer; serializing it also serializes that step.
 */
package org.talberia.backbone.result

import org.talberia.backbone.step.Step
import java.io.Serializable

class StepResult(val step: Step?) : Serializable {
    var result: Any? = null
}

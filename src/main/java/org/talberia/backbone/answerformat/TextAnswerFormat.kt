/*
 * A Serializable type with no state, handed to QuestionStep as its answer format.
 */
package org.talberia.backbone.answerformat

import java.io.Serializable

class TextAnswerFormat : Serializable

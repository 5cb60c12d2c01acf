/*
 * An immutable labelled value that serializes only when its value does.
 */
package org.talberia.backbone.model

import java.io.Serializable

class Choice<T>(val text: String, val value: T, val detailText: String? = null) : Serializable

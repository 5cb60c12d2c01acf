// Stand-in for the backend SDK (no real library): an object id.
package com.lorvirix.cortex.model

import java.io.Serializable

class ObjectId(private val value: String) : Serializable {
    fun stringRepresentation() = value
}

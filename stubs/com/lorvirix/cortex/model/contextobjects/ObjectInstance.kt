// Stand-in for the backend SDK (no real library): a stored object and its properties.
package com.lorvirix.cortex.model.contextobjects

import com.google.gson.JsonObject
import com.lorvirix.cortex.model.ObjectId

open class ObjectInstance(val id: ObjectId, val properties: JsonObject) {
    operator fun get(key: String): String? = properties[key]?.takeUnless { it.isJsonNull }?.asString
}

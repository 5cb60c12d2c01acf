// Stand-in for the backend SDK (no real library): a request body built from JSON properties.
package com.lorvirix.cortex.api.helpers

import com.google.gson.JsonObject

class FastBodyProperty(val json: JsonObject)

class Body {
    val json = JsonObject()

    fun addProperty(property: FastBodyProperty) = property.json.entrySet().forEach { (k, v) -> json.add(k, v) }
}

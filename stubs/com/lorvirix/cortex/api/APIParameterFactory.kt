// Stand-in for the backend SDK (no real library): request parameters.
package com.lorvirix.cortex.api

import com.google.gson.JsonObject

object APIParameterFactory {
    class Parameters(val parametersAsJson: JsonObject)

    fun parametersWithCustomParameters(key: String, value: String) =
            Parameters(JsonObject().apply { addProperty(key, value) })
}

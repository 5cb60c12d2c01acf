// Stand-in for the backend SDK (no real library): one stored file of an object property.
package com.lorvirix.cortex.model.contextobjects

import java.io.Serializable

class Facet(val name: String?, val filename: String?, val url: String?) : Serializable

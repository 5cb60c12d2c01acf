package com.lorvirix.axon.model

import java.io.Serializable

data class PublicUser(val id: String) : Serializable

package com.lorvirix.axon

import com.lorvirix.axon.model.PublicUser

interface MDAxonInternal {
    val publicUser: PublicUser?
}

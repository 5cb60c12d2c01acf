package com.lorvirix.axon.flask.repositories

import com.lorvirix.cortex.model.Fault

class StudyResponse<T> private constructor(val value: T?, val fault: Fault?) {
    constructor(value: T) : this(value, null)
    constructor(fault: Fault) : this(null, fault)
}

package com.lorvirix.axon.callbacks

import com.lorvirix.cortex.model.Fault

interface ObjectOrFaultCallback<T> {
    fun onObject(account: T?)
    fun onFault(fault: Fault)
}

package com.lorvirix.axon.callbacks

import com.lorvirix.cortex.model.Fault

interface SuccessOrFaultCallback {
    fun onSuccess()
    fun onFault(fault: Fault)
}

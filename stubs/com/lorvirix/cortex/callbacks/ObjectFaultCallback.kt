// Stand-in for the backend SDK (no real library): result-or-fault callback.
package com.lorvirix.cortex.callbacks

import com.lorvirix.cortex.model.Fault

fun interface ObjectFaultCallback<T> {
    fun call(result: T?, fault: Fault?)
}

package com.lorvirix.axon.flask.repositories

import com.lorvirix.cortex.model.Fault

object SDKFault {
    fun reasonWrap(error: Throwable, message: String) = Fault("kSDKError", "$message ${error.message}")
}

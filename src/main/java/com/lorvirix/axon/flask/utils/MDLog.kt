package com.lorvirix.axon.flask.utils

import android.util.Log

object MDLog {
    @JvmStatic
    fun e(tag: String, msg: String?) { Log.e(tag, msg.toString()) }

    @JvmStatic
    fun w(tag: String, msg: String?) { Log.w(tag, msg.toString()) }
}

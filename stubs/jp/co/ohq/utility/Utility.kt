// Stand-in for the monitor vendor's BLE SDK (not the SDK itself): its small helpers.
package jp.co.ohq.utility

import android.os.Bundle
import android.os.Looper
import java.io.Serializable

object Bundler {
    @JvmStatic
    fun bundle(vararg keysAndValues: Any?) = Bundle().apply {
        for (i in keysAndValues.indices step 2) {
            val key = keysAndValues[i] as String
            when (val value = keysAndValues[i + 1]) {
                is Boolean -> putBoolean(key, value)
                else -> putSerializable(key, value as Serializable?)
            }
        }
    }
}

class Handler : android.os.Handler(Looper.myLooper()!!)

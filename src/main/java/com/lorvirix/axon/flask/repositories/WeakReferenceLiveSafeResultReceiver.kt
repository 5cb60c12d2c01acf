package com.lorvirix.axon.flask.repositories

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import java.lang.ref.WeakReference

/** Delivers results on the main looper while its weakly held [state] is still alive. */
abstract class WeakReferenceLiveSafeResultReceiver<T : Any>(state: T) : ResultReceiver(Handler(Looper.getMainLooper())) {
    private val state = WeakReference(state)

    final override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        state.get()?.let { onReceiveResult(it, resultCode, resultData ?: Bundle()) }
    }

    abstract fun onReceiveResult(state: T, resultCode: Int, resultData: Bundle)
}

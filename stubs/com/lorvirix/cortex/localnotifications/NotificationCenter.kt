// Stand-in for the backend SDK (no real library): named notifications delivered to ResultReceivers.
package com.lorvirix.cortex.localnotifications

import android.os.Bundle
import android.os.ResultReceiver
import java.util.WeakHashMap

class NotificationCenter private constructor() {
    private val observers = WeakHashMap<Any, MutableList<Pair<String, ResultReceiver>>>()

    @Synchronized
    fun registerObserver(observer: Any, name: String, receiver: ResultReceiver) {
        observers.getOrPut(observer) { mutableListOf() }.add(name to receiver)
    }

    fun post(name: String, data: Bundle) =
            synchronized(this) { observers.values.flatten() }.filter { it.first == name }.forEach { it.second.send(0, data) }

    companion object {
        private val center = NotificationCenter()

        @JvmStatic
        fun defaultCenter() = center
    }
}

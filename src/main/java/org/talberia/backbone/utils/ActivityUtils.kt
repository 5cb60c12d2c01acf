/*
 * Walks a Context's base-context chain and returns the first Activity found, or null when the
 * chain ends without one or the input is null.
 */
package org.talberia.backbone.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityUtils {
    @JvmStatic
    fun getActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}

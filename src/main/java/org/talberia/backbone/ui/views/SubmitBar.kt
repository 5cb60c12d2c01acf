/*
 * A horizontal LinearLayout holding two padded, all-caps TextViews as actions; the setters change
 * the end-side action's title, colour, listener and enabled state.
 */
package org.talberia.backbone.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A bar with a negative action on the left and a positive one on the right; a disabled action ignores taps. */
class SubmitBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Declaration order sets position: the first view added sits at the start, so swapping these
     * two lines swaps the actions.
     */
    val negativeActionView = action(Gravity.START)
    private val positive = action(Gravity.END)

    private fun action(gravity: Int) = TextView(context).also {
        // 16 dp in pixels; at density 2.0 this is 32 px on each side.
        val pad = (16 * resources.displayMetrics.density).toInt()
        it.setPadding(pad, pad, pad, pad)
        it.gravity = gravity
        it.isAllCaps = true
        // Zero width with weight 1 makes the two actions split the bar's width equally.
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setPositiveTitle(title: String) { positive.text = title }

    fun setPositiveTitleColor(color: Int) = positive.setTextColor(color)

    fun setPositiveAction(action: View.OnClickListener) = positive.setOnClickListener { if (it.isEnabled) action.onClick(it) }

    fun clearActions() {
        positive.setOnClickListener(null)
        negativeActionView.setOnClickListener(null)
    }

    fun setPositiveActionEnabled(color: Int) {
        positive.isEnabled = true
        positive.setTextColor(color)
    }

    /**
     * Light gray text marks the disabled state; setPositiveActionEnabled restores a colour the
     * caller gives.
     */
    fun setPositiveActionDisabled() {
        positive.isEnabled = false
        positive.setTextColor(Color.LTGRAY)
    }
}

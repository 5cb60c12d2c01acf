/*
 * Subclasses supply onLinkClick; on a lifted finger the handler finds the URLSpan under the touch
 * and passes its URL there.
 */
package org.talberia.backbone.ui.step.layout

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/** Hands a tapped link to onLinkClick instead of opening it. */
abstract class TextViewLinkHandler : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val layout = widget.layout
        if (event.action != MotionEvent.ACTION_UP || layout == null) return super.onTouchEvent(widget, buffer, event)
        // Converts the touch point into text-layout coordinates by removing padding and adding
        // scroll, then finds the line and the character offset.
        val line = layout.getLineForVertical(event.y.toInt() - widget.totalPaddingTop + widget.scrollY)
        val offset = layout.getOffsetForHorizontal(line, event.x - widget.totalPaddingLeft + widget.scrollX)
        val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            ?: return super.onTouchEvent(widget, buffer, event)
        onLinkClick(link.url)
        // Returning true consumes the tap, so the default link opening never runs; other events
        // and taps off links fall to super.
        return true
    }

    abstract fun onLinkClick(url: String)
}

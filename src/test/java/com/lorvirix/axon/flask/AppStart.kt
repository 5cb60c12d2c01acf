/*
 * Runs as a Robolectric test but asserts nothing, so it passes unless a step throws.
 */
package com.lorvirix.axon.flask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.ui.MainActivity
import java.io.File
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: signs in (printing the fault when that fails) when -Dstart.email/-Dstart.password name an account of the backend stand-in,
 * launches MainActivity under Robolectric (-Dstart.tab=profile opens the Profile tab), prints the screen's texts and
 * saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        System.getProperty("start.email")?.let {
            // Koin's global container must already be started for this lookup.
            val login = GlobalContext.get().get<UserRepository>().login(it, System.getProperty("start.password", ""), null)
            // Idling the main looper runs posted work, so the LiveData value is set before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            login.value?.fault?.let { fault -> println("Sign-in failed: " + fault.message) }
        }
        // setup drives create, start, resume and visible, so the views exist before findViewById.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (System.getProperty("start.tab") == "profile") activity.findViewById<View>(R.id.tabProfile).performClick()
        // Idles again so work posted by the tab click finishes before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("Screen: " + activity.supportActionBar?.title)
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    /**
     * Collects visible TextView texts depth-first; a non-visible view hides its whole subtree, and
     * subclasses such as buttons count as TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Builds a WebView in code, loads the URL from its intent and uses the title extra as the activity
 * title.
 */
package org.talberia.backbone.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows a document (a local file or web address) in a WebView. */
class ViewWebDocumentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        // The !! makes a missing EXTRA_URL throw during creation, while a missing title extra only
        // sets a null title.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(EXTRA_URL)!!) })
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"

        @JvmStatic
        fun newIntentForContent(context: Context, title: String?, url: String): Intent =
            Intent(context, ViewWebDocumentActivity::class.java).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
    }
}

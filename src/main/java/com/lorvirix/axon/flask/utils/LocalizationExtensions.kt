package com.lorvirix.axon.flask.utils

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.Locale

@JvmName("localizedString")
fun Context.getLocalizedString(locale: String?, id: Int): String = getLocalizedString(this, locale, id)

/** The string in [locale]; the default resources when the locale is null or names no language. */
fun getLocalizedString(context: Context, locale: String?, id: Int): String {
    val target = locale?.toLocale() ?: return context.getString(id)
    val configuration = Configuration(context.resources.configuration).apply { setLocale(target) }
    return context.createConfigurationContext(configuration).getString(id)
}

fun <T> Fragment.observe(liveData: LiveData<T>, body: (T) -> Unit) =
    liveData.observe(viewLifecycleOwner, Observer { body(it) })

/** "de", "en_US" or "en-US" to a Locale; null when the text names no language. */
fun String.toLocale(): Locale? = Locale.forLanguageTag(replace('_', '-')).takeIf { it.language.isNotEmpty() }

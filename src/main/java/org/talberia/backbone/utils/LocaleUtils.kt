package org.talberia.backbone.utils

import android.content.Context
import android.content.res.Configuration
import com.lorvirix.axon.AxonPrefs
import java.util.Locale

object LocaleUtils {
    /** The string in the locale last given to MDAxon.setPreferredLocale, else in the device's locale. */
    @JvmStatic
    fun getLocalizedString(context: Context, id: Int): String {
        val tag = AxonPrefs(context).preferredLocale ?: return context.getString(id)
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(tag.replace('_', '-')))
        return context.createConfigurationContext(config).getString(id)
    }
}

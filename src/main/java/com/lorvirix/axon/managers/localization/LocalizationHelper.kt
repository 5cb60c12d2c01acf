package com.lorvirix.axon.managers.localization

import android.content.Context
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.cortex.model.Fault

class LocalizationHelper(private val context: Context) {

    /** A fault whose code has an app string "fault_<code>" gets that text in [locale]; others pass unchanged. */
    fun localizeFault(fault: Fault, locale: String?): Fault {
        val name = "fault_" + (fault.code ?: return fault).replace(Regex("\\W"), "_")
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) fault else Fault(fault.code, getLocalizedString(context, locale, id))
    }
}

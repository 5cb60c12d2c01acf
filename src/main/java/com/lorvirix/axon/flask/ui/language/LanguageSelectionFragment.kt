package com.lorvirix.axon.flask.ui.language

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_language_selection.*
import org.koin.android.ext.android.inject
import java.util.Locale

/** Lists the app's languages; picking one stores it as the preferred locale and goes back. */
class LanguageSelectionFragment : Fragment(R.layout.fragment_language_selection) {

    private val preferences: PatientAppPreferences by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title =
            requireContext().getLocalizedString(preferences.preferredLocale, R.string.fragment_profile_language)
        val names = LANGUAGES.map { code -> Locale(code).let { it.getDisplayLanguage(it).capitalize() } }
        languageList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
        languageList.setOnItemClickListener { _, _, position, _ ->
            preferences.preferredLocale = LANGUAGES[position]
            findNavController().popBackStack()
        }
    }

    companion object {
        private val LANGUAGES = listOf("en", "de")
    }
}

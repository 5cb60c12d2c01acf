package com.lorvirix.axon.flask.ui.main

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.profile.ProfileFragment
import com.lorvirix.axon.flask.ui.tasks.TasksFragment
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.flask.utils.getLocalizedString
import kotlinx.android.synthetic.main.fragment_main.*
import org.koin.android.ext.android.inject

/** The main screen: the tabs Tasks and Profile; the chosen tab's screen stays when this view is rebuilt. */
class MainFragment : Fragment(R.layout.fragment_main) {

    private val preferences: PatientAppPreferences by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        label(tabTasks, R.string.tab_item_tasks_title)
        label(tabProfile, R.string.tab_item_profile_title)
        tabTasks.setOnClickListener { show(TasksFragment(), tabTasks) }
        tabProfile.setOnClickListener { show(ProfileFragment(), tabProfile) }
        when (childFragmentManager.findFragmentById(R.id.tabContent)) {
            null -> show(TasksFragment(), tabTasks)
            is ProfileFragment -> mark(tabProfile)
            else -> mark(tabTasks)
        }
    }

    private fun label(tab: TextView, id: Int) {
        tab.text = requireContext().getLocalizedString(preferences.preferredLocale, id)
    }

    private fun show(fragment: Fragment, tab: TextView) {
        mark(tab)
        childFragmentManager.beginTransaction().replace(R.id.tabContent, fragment).commit()
    }

    private fun mark(tab: TextView) {
        (activity as AppCompatActivity).supportActionBar?.title = tab.text
        for (t in listOf(tabTasks, tabProfile)) t.setTypeface(null, if (t == tab) Typeface.BOLD else Typeface.NORMAL)
    }
}

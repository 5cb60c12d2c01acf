/*
 * Shows the consent-complete screen with a toolbar. The toolbar is tinted from the study
 * configuration when one is loaded, and a back press reports RESULT_OK to the caller.
 */
package com.lorvirix.axon.flask.ui.tasks.consent

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.ui.StyledAppCompatActivity
import org.koin.android.ext.android.inject

class ConsentCompleteActivity : StyledAppCompatActivity() {

    private val repository: StudyRepository by inject()

    /**
     * The result is set before super, which finishes the activity.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_consent_complete)

        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {

            setTitle(R.string.consent_complete_toolbar_title)

            // With no configuration, the toolbar keeps its default background.
            repository.studyConfiguration?.apply {

                setBackgroundDrawable(ColorDrawable(colorPrimary))
            }
        }
    }
}

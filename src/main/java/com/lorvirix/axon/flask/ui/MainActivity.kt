package com.lorvirix.axon.flask.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.ui.nav.NavViewModel
import com.lorvirix.axon.flask.ui.profile.ProfileViewModel
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : StyledAppCompatActivity() {

    private val profileViewModel: ProfileViewModel by viewModel()
    private val navViewModel: NavViewModel by viewModel()
    private val userRepository: UserRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navViewModel.progressVisible.observe(this, Observer { mainProgress.visibility = if (it) View.VISIBLE else View.GONE })
        profileViewModel.logoutSuccess.observe(this, Observer { leaveSignedInScreens() })
        profileViewModel.userLoggedOut.observe(this, Observer { leaveSignedInScreens() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        profileViewModel.handleActivityResult(requestCode, resultCode, data)
    }

    private fun leaveSignedInScreens() {
        if (isFinishing) return
        userRepository.clearUserData()
        finish()
    }
}

package com.lorvirix.axon.flask.ui.nav

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NavViewModel : ViewModel() {
    val progressVisible = MutableLiveData(false)

    fun hideProgress() {
        progressVisible.value = false
    }
}

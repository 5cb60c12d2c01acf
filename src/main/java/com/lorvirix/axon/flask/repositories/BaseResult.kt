package com.lorvirix.axon.flask.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvirix.axon.flask.utils.MDLog
import com.lorvirix.cortex.model.Fault

abstract class BaseResult {
    private val mutableResult = MutableLiveData<StudyResponse<Any?>>()
    val result: LiveData<StudyResponse<Any?>> get() = mutableResult

    fun emitSuccess(value: Any?) = mutableResult.postValue(StudyResponse(value))

    fun emitFault(fault: Fault) {
        MDLog.w(javaClass.simpleName, fault.message)
        mutableResult.postValue(StudyResponse(fault))
    }
}

/*
 * Sets no layout of its own; it asks a view model to check the wake-up alarm status and closes
 * itself once the view model's state sets pendingFinish. The view model is created and observed in
 * initViewModel before the check is requested in onCreate.
 */
package com.obvevia.android.core.activity

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.presentation.alarm.CheckWakeUpAlarmStatusViewModel
import com.obvevia.android.core.presentation.alarm.CheckWakeUpAlarmStatusViewModelFactory
import com.obvevia.android.core.util.Logger

import org.koin.java.KoinJavaComponent

class CheckWakeUpAlarmStatusActivity : BaseActivity() {

    private lateinit var checkWakeUpAlarmStatusViewModel: CheckWakeUpAlarmStatusViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("check alarm activity is called")
        initViewModel()
        checkWakeUpAlarmStatusViewModel.ensureAlarmStatusChecked()
    }

    private fun initViewModel() {
        val factory =
            KoinJavaComponent.get<CheckWakeUpAlarmStatusViewModelFactory>(CheckWakeUpAlarmStatusViewModelFactory::class.java)
        checkWakeUpAlarmStatusViewModel =
            ViewModelProvider(this, factory).get(CheckWakeUpAlarmStatusViewModel::class.java)
        checkWakeUpAlarmStatusViewModel.uiState.observe(this, Observer { state ->
            if (state != null && state.pendingFinish) {
                checkWakeUpAlarmStatusViewModel.onFinishHandled()
                finish()
            }
        })
    }
}

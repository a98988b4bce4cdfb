package com.obvevia.android.core.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.ActivityStartWakeupAlarmBinding
import com.obvevia.android.core.databinding.StartWakeUpBinding
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmCommandEvent
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmCommandType
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmUiState
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmViewModel
import com.obvevia.android.core.presentation.alarm.StartWakeUpAlarmViewModelFactory
import com.obvevia.android.core.util.AlarmUtil
import com.obvevia.android.core.util.NewerApiCalls
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.SystemUtil

import org.koin.java.KoinJavaComponent

/**
 * The ringing alarm, opened over the lock screen by the full-screen intent of
 * AlarmForegroundService. The service has already started the alarm station (or the alarm sound)
 * and cleared the stored alarm.
 */
class StartWakeUpAlarmActivity : BaseActivity() {

    private lateinit var contentBinding: StartWakeUpBinding
    private lateinit var startWakeUpAlarmViewModel: StartWakeUpAlarmViewModel
    private val finishHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        showOverLockScreen()
        // No options menu on a screen that can show over the lock screen.
        hideMenu()
        super.onCreate(savedInstanceState)
        Logger.d("start alarm activity is called")
        val binding = ActivityStartWakeupAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.activityAppBar.toolbar)
        contentBinding = binding.activityStartWakeupAlarmContent

        // The service has made the alarm station the last station before it cleared the alarm.
        val stationName = app.lastStation.name
        contentBinding.alarmName.text =
            if (stationName.isNullOrBlank()) getString(R.string.wake_up_alarm) else stationName

        contentBinding.buttonStop.setOnClickListener { startWakeUpAlarmViewModel.onStopClicked() }
        contentBinding.buttonSnooze.setOnClickListener {
            startWakeUpAlarmViewModel.onSnoozeClicked(SNOOZE_MINUTES)
        }
        contentBinding.buttonObvevia.setOnClickListener { startWakeUpAlarmViewModel.onOpenRadioClicked() }
        // The view model has no command for Edit: the editor opens and this screen closes, the
        // radio plays on as with the ObveVia button.
        contentBinding.buttonEdit.setOnClickListener {
            SystemUtil.stopLastSound()
            startActivity(Intent(this, EditWakeUpAlarmActivity::class.java))
            finish()
        }

        // Raised once per ringing; a recreated screen keeps the volume saved the first time.
        if (savedInstanceState == null) {
            SystemUtil.setMinimumRequredMusicVolume(this, app)
        }
        initViewModel()
    }

    override fun onStart() {
        super.onStart()
        startWakeUpAlarmViewModel.onScreenStarted()
    }

    override fun onDestroy() {
        finishHandler.removeCallbacksAndMessages(null)
        if (isFinishing) {
            SystemUtil.restorePreviousMusicVolume(this, app)
        }
        super.onDestroy()
    }

    private fun showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NewerApiCalls.setShowWhenLocked(this, true)
            NewerApiCalls.setTurnScreenOn(this, true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    private fun initViewModel() {
        val factory =
            KoinJavaComponent.get<StartWakeUpAlarmViewModelFactory>(StartWakeUpAlarmViewModelFactory::class.java)
        startWakeUpAlarmViewModel = ViewModelProvider(this, factory).get(StartWakeUpAlarmViewModel::class.java)
        startWakeUpAlarmViewModel.uiState.observe(this, Observer { state ->
            if (state != null) {
                renderUiState(state)
                handlePendingCommand(state.pendingCommand)
            }
        })
    }

    private fun renderUiState(state: StartWakeUpAlarmUiState) {
        contentBinding.alarmTime.text = state.currentTimeText
        contentBinding.snoozedWarning.text = state.snoozedWarningText
        contentBinding.snoozedWarning.visibility =
            if (state.snoozedWarningText != null) View.VISIBLE else View.GONE
        contentBinding.buttonStop.isEnabled = state.controlsEnabled
        contentBinding.buttonSnooze.isEnabled = state.controlsEnabled
        contentBinding.buttonObvevia.isEnabled = state.controlsEnabled
        contentBinding.buttonEdit.isEnabled = state.controlsEnabled
    }

    /**
     * The command is acknowledged before it is acted on, so a state delivered again does not run
     * it twice. The screen closes after the command's delay.
     */
    private fun handlePendingCommand(command: StartWakeUpAlarmCommandEvent?) {
        if (command == null) {
            return
        }
        startWakeUpAlarmViewModel.onCommandHandled()
        Logger.d("alarm screen command: ${command.type}")
        when (command.type) {
            StartWakeUpAlarmCommandType.FULL_STOP -> {
                app.killPlayer()
                SystemUtil.stopLastSound()
            }

            StartWakeUpAlarmCommandType.SNOOZE -> {
                app.killPlayer()
                SystemUtil.stopLastSound()
                AlarmUtil.snoozeAlarmInMinites(app, SNOOZE_MINUTES)
            }

            StartWakeUpAlarmCommandType.OPEN_HOME -> {
                SystemUtil.stopLastSound()
                val intent = Intent(this, HomeActivity::class.java).apply {
                    action = "com.obvevia.android.action.HOME"
                }
                startActivity(intent)
            }

            // Nobody answered the alarm: the screen only closes.
            StartWakeUpAlarmCommandType.TIMER_EXPIRED -> {
            }
        }
        finishHandler.postDelayed({ finish() }, command.finishDelayMs)
    }

    companion object {
        private const val SNOOZE_MINUTES = 10
    }
}

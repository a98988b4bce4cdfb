/*
 * Drives a sleep-timer screen: a seek bar picks 0 to 60 minutes, and a toggle starts or stops a
 * timer kept by TimerUtil, logging each start, rejected start and stop through AnalyticsHelper.
 * While the timer runs, a main-thread Handler reposts one Runnable every second to show the
 * minutes and seconds left, and the timerPollingActive flag guards against posting a second chain.
 * onResume restores the saved bar value, resumes polling and syncs the toggle with TimerUtil.
 * onPause saves the bar value and stops polling. The minutes text view, not the seek bar, is the
 * value read when starting and saving.
 */
package com.obvevia.android.core.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.HeaderBinding
import com.obvevia.android.core.databinding.SleepTimerBinding
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.TimerUtil

class SleepTimerActivity : BaseActivity() {
    private lateinit var timerButton: ToggleButton
    private lateinit var minutesBar: SeekBar
    private lateinit var minutesView: TextView
    private lateinit var remainingMinutesView: TextView
    private lateinit var remainingSecondsView: TextView
    private lateinit var remainingLayout: View
    private lateinit var preferences: SharedPreferences
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * True from startTimerPolling until stopTimerPolling or expiry; blocks a duplicate post chain
     * and tells the runnable whether to reschedule.
     */
    private var timerPollingActive = false

    // Refreshes the remaining time once per second until the timer runs out or polling stops
    private val timerPollRunnable = object : Runnable {
        override fun run() {
            // Splits the count for display, for example 125 seconds shows as 2 and 5, with no zero
            // padding.
            val remainingSecs = TimerUtil.getRemainingSeconds()
            val minutes = remainingSecs / 60
            val seconds = remainingSecs % 60
            remainingMinutesView.text = minutes.toString()
            remainingSecondsView.text = seconds.toString()
            // Clearing the flag and then unchecking a checked toggle runs the listener's else
            // branch, which logs an expired stop and calls stopTimerPolling to hide the layout.
            if (remainingSecs == 0) {
                timerPollingActive = false
                timerButton.isChecked = false
                return
            }
            // Reschedules only while polling is active; stopTimerPolling clears the flag and
            // removes any pending run.
            if (timerPollingActive) {
                timerHandler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SleepTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val headerBinding = HeaderBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.header_layout))
        headerBinding.headerVersionType.text = app.versionController.currentVersion.versionName

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        timerButton = binding.sleepTimerButton
        minutesBar = binding.timeBar
        minutesView = binding.minutes
        remainingMinutesView = binding.remainingMinutes
        remainingSecondsView = binding.remainingSeconds
        remainingLayout = binding.layoutRemainingTime

        // Progress ranges from 0 to 60, and 0 is rejected when starting.
        minutesBar.max = 60
        minutesBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progressValue: Int,
                fromUser: Boolean
            ) {
                // This text is what the start handler and savePreferences parse, so it must stay
                // an integer.
                minutesView.text = progressValue.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        timerButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    // checkTimer in onResume also checks the toggle programmatically; returning
                    // here keeps a running timer from being restarted or logged again.
                    if (TimerUtil.isSleepTimerOn()) return
                    val minutes = minutesView.text.toString().toInt()
                    if (minutes < 1) {
                        AnalyticsHelper.logUiAction(
                            this@SleepTimerActivity,
                            app,
                            this@SleepTimerActivity.javaClass.simpleName,
                            "sleep_timer_invalid_start",
                            null,
                            minutes.toLong()
                        )
                        makeShortToast(getString(R.string.select_right_time))
                        // Unchecking re-enters this listener, so the else branch also runs and
                        // calls stopTimerPolling.
                        timerButton.isChecked = false
                        return
                    }
                    val minutesPlanned = minutes.toLong()
                    AnalyticsHelper.logUiAction(
                        this@SleepTimerActivity,
                        app,
                        this@SleepTimerActivity.javaClass.simpleName,
                        "sleep_timer_start",
                        null,
                        minutesPlanned
                    )
                    // Minutes become milliseconds, for example 15 gives 900000.
                    TimerUtil.startSleepTimer(app, minutesPlanned * 60000L)
                    startTimerPolling()
                } else {
                    // A positive count means the user stopped early, so the timer is stopped and
                    // the seconds left are logged; otherwise only an expired stop is logged.
                    val remainingSecs = TimerUtil.getRemainingSeconds().toLong()
                    if (remainingSecs > 0) {
                        AnalyticsHelper.logUiAction(
                            this@SleepTimerActivity,
                            app,
                            this@SleepTimerActivity.javaClass.simpleName,
                            "sleep_timer_stop",
                            "manual",
                            remainingSecs
                        )
                        TimerUtil.stopSleepTimer()
                    } else {
                        AnalyticsHelper.logUiAction(
                            this@SleepTimerActivity,
                            app,
                            this@SleepTimerActivity.javaClass.simpleName,
                            "sleep_timer_stop",
                            "expired"
                        )
                    }
                    stopTimerPolling()
                }
            }
        })

        hideMenuItem(R.id.menu_sleep_timer)
    }

    /**
     * Setting isChecked fires the listener only when the state changes; a check is ignored there
     * when the timer is already on, and an uncheck runs the stop path.
     */
    private fun checkTimer() {
        if (TimerUtil.isSleepTimerOn()) {
            timerButton.isChecked = true
        } else {
            timerButton.isChecked = false
        }
    }

    override fun onResume() {
        super.onResume()
        loadPreferences()
        // Polling follows the remaining seconds, while the visibility below follows
        // isSleepTimerOn.
        if (TimerUtil.getRemainingSeconds() > 0) {
            startTimerPolling()
        }
        checkTimer()
        // Decides final visibility after startTimerPolling may have made the layout visible.
        if (TimerUtil.isSleepTimerOn()) {
            remainingLayout.visibility = View.VISIBLE
        } else {
            remainingLayout.visibility = View.INVISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        // Persists the chosen minutes so the next onResume restores the bar; commit writes
        // synchronously.
        savePreferences()
        stopTimerPolling()
    }

    private fun startTimerPolling() {
        // The early return prevents a second chain; removeCallbacks then clears any leftover post
        // before the immediate first run.
        if (timerPollingActive) return
        timerPollingActive = true
        timerHandler.removeCallbacks(timerPollRunnable)
        timerHandler.post(timerPollRunnable)
        remainingLayout.visibility = View.VISIBLE
    }

    private fun stopTimerPolling() {
        // A failure here is only logged, so the flag and visibility are still reset below.
        try {
            timerHandler.removeCallbacks(timerPollRunnable)
        } catch (t: Throwable) {
            Logger.e(Log.getStackTraceString(t))
        }
        timerPollingActive = false
        remainingLayout.visibility = View.INVISIBLE
    }

    private fun loadPreferences() {
        // Defaults to 0 when nothing was saved, a value the start handler rejects until the user
        // moves the bar.
        val barValue = preferences.getInt(PREF_TIMER_BAR_VALUE, 0)
        minutesView.text = barValue.toString()
        minutesBar.progress = barValue
    }

    private fun savePreferences() {
        val editor = preferences.edit()
        editor.putInt(PREF_TIMER_BAR_VALUE, minutesView.text.toString().toInt())
        editor.commit()
    }

    companion object {
        /**
         * Key in the default shared preferences holding the last chosen minutes.
         */
        private const val PREF_TIMER_BAR_VALUE = "sleep_timer_bar_value"
    }
}

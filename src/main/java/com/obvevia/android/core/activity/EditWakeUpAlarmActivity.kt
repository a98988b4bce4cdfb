/*
 * Lets the user choose a wake-up time, pick one of a list of favorites and switch the alarm on or
 * off, while the ViewModel owns the state. The activity reads the spinner position, hour and
 * minute from its widgets and passes them to the ViewModel when the toggle changes and when back
 * is pressed. The ViewModel answers through one observed UI state, which repopulates the spinner,
 * sets the picker and toggle, and can also carry a toast message or a request for the exact-alarm
 * permission. After acting on either of those, the activity reports back to the ViewModel. On
 * every resume the toggle listener is detached, a state refresh is requested, and then the
 * listener is attached again.
 */
package com.obvevia.android.core.activity

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TimePicker
import android.widget.ToggleButton
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.ActivityEditWakeupAlarmBinding
import com.obvevia.android.core.presentation.alarm.EditWakeUpAlarmUiState
import com.obvevia.android.core.presentation.alarm.EditWakeUpAlarmViewModel
import com.obvevia.android.core.presentation.alarm.EditWakeUpAlarmViewModelFactory
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger
import org.koin.java.KoinJavaComponent

public class EditWakeUpAlarmActivity : BaseActivity() {

    private lateinit var setAlarm: ToggleButton
    private lateinit var timePicker: TimePicker
    private lateinit var favoritesSpinner: Spinner
    private lateinit var favoritesAdapter: ArrayAdapter<String>
    /**
     * Names last put into the adapter; each new state is compared against this so the spinner is
     * only rebuilt when the names actually change.
     */
    private var favoritesNames = arrayOf<String>()
    /**
     * Nullable, and every use goes through ?., so calls made before initViewModel are silently
     * skipped.
     */
    private var editWakeUpAlarmViewModel: EditWakeUpAlarmViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("edit alarm called")
        val binding = ActivityEditWakeupAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val appBarBinding = binding.activityAppBar
        val contentBinding = binding.activityEditWakeupAlarmContent
        setSupportActionBar(appBarBinding.toolbar)

        this.timePicker = contentBinding.timePicker
        this.setAlarm = contentBinding.setAlarmButton
        this.favoritesSpinner = contentBinding.spinnerFavorites

        // Only the display is 12-hour; getHour still returns 0–23, so every hour sent to the
        // ViewModel is in 24-hour form.
        timePicker.setIs24HourView(false)

        // this array will hold the favorite names in String format.
        favoritesNames = arrayOf()

        // Starts empty and is filled by renderUiState once a state arrives.
        favoritesAdapter = ArrayAdapter(this,
                android.R.layout.simple_spinner_item, ArrayList())
        favoritesAdapter.setDropDownViewResource(
                android.R.layout
                        .simple_spinner_dropdown_item)

        favoritesSpinner.setAdapter(favoritesAdapter)

        // Runs after the widgets and adapter exist, because every observed state is rendered
        // straight into them.
        initViewModel()
        hideMenuItem(R.id.menu_wake_up_alarm)
        // Back always saves: the current spinner position and time go to the ViewModel before
        // finish, whether or not anything was changed.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                public override fun handleOnBackPressed() {
                    AnalyticsHelper.logUiAction(
                        this@EditWakeUpAlarmActivity,
                        app,
                        this@EditWakeUpAlarmActivity.javaClass.simpleName,
                        "alarm_screen_back_save"
                    )
                    editWakeUpAlarmViewModel?.onExitRequested(
                        favoritesSpinner.getSelectedItemPosition(),
                        timePicker.getHour(),
                        timePicker.getMinute()
                    )
                    finish()
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Detached while the refresh is requested, so a setChecked driven by the new state during
        // that window is not logged or forwarded as a user toggle.
        setAlarm.setOnCheckedChangeListener(null)
        editWakeUpAlarmViewModel?.refreshScreenState()
        setAlarm.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            public override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                AnalyticsHelper.logUiAction(
                    this@EditWakeUpAlarmActivity,
                    app,
                    this@EditWakeUpAlarmActivity.javaClass.simpleName,
                    "alarm_toggle",
                    if (isChecked) "on" else "off")
                // Notification and exact-alarm permission status travel with the toggle, so the
                // ViewModel gets everything it needs in one call.
                editWakeUpAlarmViewModel?.onAlarmToggleChanged(
                    isChecked,
                    favoritesSpinner.getSelectedItemPosition(),
                    timePicker.getHour(),
                    timePicker.getMinute(),
                    app.notificationsAreDisabled(),
                    hasExactAlarmPermission()
                )
            }
        })

    }

    private fun initViewModel() {
        val editWakeUpAlarmViewModelFactory: EditWakeUpAlarmViewModelFactory =
            KoinJavaComponent.get(EditWakeUpAlarmViewModelFactory::class.java)
        editWakeUpAlarmViewModel = ViewModelProvider(this, editWakeUpAlarmViewModelFactory).get(
            EditWakeUpAlarmViewModel::class.java
        )
        // Null states are ignored; each state is rendered first, then its toast, then any
        // permission request.
        editWakeUpAlarmViewModel?.uiState?.observe(this, Observer { uiState ->
            if (uiState == null) {
                return@Observer
            }
            renderUiState(uiState)
            handlePendingToast(uiState.pendingToastMessage)
            handlePendingExactAlarmPermissionRequest(uiState.pendingRequestExactAlarmPermission)
        })
    }

    private fun renderUiState(uiState: EditWakeUpAlarmUiState) {
        // Compares element by element: ["Home","Work"] against the same two names gives false, so
        // the adapter is not cleared and the current selection is not disturbed.
        val shouldRefreshSpinner = !favoritesNames.contentEquals(
            uiState.favoriteNames.toTypedArray())
        if (shouldRefreshSpinner) {
            favoritesNames = uiState.favoriteNames.toTypedArray()
            favoritesAdapter.clear()
            favoritesAdapter.addAll(uiState.favoriteNames)
            favoritesAdapter.notifyDataSetChanged()
        }

        // An out-of-range index falls back to the first item, e.g. index 3 with two names selects
        // 0. With no names, setSelection is skipped.
        if (favoritesNames.isNotEmpty()) {
            val selectedIndex = uiState.selectedFavoriteIndex
            favoritesSpinner.setSelection(
                if (selectedIndex in favoritesNames.indices) selectedIndex else 0
            )
        }

        // Until the state reports a loaded time, the picker keeps whatever it already shows.
        if (uiState.timeLoaded) {
            timePicker.setHour(uiState.timeHour)
            timePicker.setMinute(uiState.timeMinute)
        }
        setAlarm.setChecked(uiState.alarmEnabled)
    }

    private fun handlePendingToast(message: String?) {
        // With no message or no ViewModel nothing happens. Otherwise the toast is shown and then
        // acknowledged.
        if (message == null || editWakeUpAlarmViewModel == null) {
            return
        }
        makeShortToast(message)
        editWakeUpAlarmViewModel?.onToastHandled()
    }

    private fun handlePendingExactAlarmPermissionRequest(shouldRequest: Boolean) {
        if (!shouldRequest || editWakeUpAlarmViewModel == null) {
            return
        }
        requestExactAlarmPermission()
        editWakeUpAlarmViewModel?.onExactAlarmPermissionRequestHandled()
    }

    /**
     * Below Android 12 (API 31) there is nothing to grant, so this returns true. A missing
     * AlarmManager counts as no permission.
     */
    private fun hasExactAlarmPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }

        val alarmManager = getSystemService(ALARM_SERVICE) as? AlarmManager
        return alarmManager != null && alarmManager.canScheduleExactAlarms()
    }

    private fun requestExactAlarmPermission() {
        // Below Android 12 no settings screen is opened, yet the caller still acknowledges the
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }

        AnalyticsHelper.logUiAction(
            this,
            app,
            javaClass.simpleName,
            "alarm_permission_request",
            "exact_alarm"
        )
        // The package: URI points the system screen at this app's own exact-alarm setting.
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
            data = Uri.parse("package:$packageName")
        }
        startActivity(intent)
    }
}

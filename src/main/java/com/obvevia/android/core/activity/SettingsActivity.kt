/*
 * A settings screen that shows three dropdowns and six toggles, keeps them in step with a
 * SettingsViewModel, and writes the form back to it whenever the screen is paused. onCreate wires
 * up the views, registers a LiveData observer, and then asks the view model to load the settings.
 * Each state the observer receives is drawn onto the widgets, and any pending changed keys are
 * logged to analytics and then reported back as handled. Three of the toggles each show or hide a
 * paired spinner, and that visibility is refreshed both on toggle changes and on resume.
 */
package com.obvevia.android.core.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.HeaderBinding
import com.obvevia.android.core.databinding.SettingsBinding
import com.obvevia.android.core.presentation.settings.SettingsUiState
import com.obvevia.android.core.presentation.settings.SettingsViewModel
import com.obvevia.android.core.presentation.settings.SettingsViewModelFactory
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.StringUtil
import org.koin.java.KoinJavaComponent

class SettingsActivity : BaseActivity() {

    private lateinit var encodingSpinner: Spinner
    private lateinit var bitrateSpinner: Spinner
    private lateinit var alarmSpinner: Spinner
    private lateinit var searchEncodingToggle: ToggleButton
    private lateinit var searchBitrateToggle: ToggleButton
    private lateinit var checkBatteryToggle: ToggleButton
    private lateinit var stopOnIncomingCallToggle: ToggleButton
    private lateinit var enableSongTagsToggle: ToggleButton
    private lateinit var enableAlarmVolumeAdjustToggle: ToggleButton

    private lateinit var batteryLayout: View
    private lateinit var incomePhoneLayout: View

    /**
     * Each spinner adapter is built from one of these arrays, so a spinner position is also an
     * index into its array; renderUiState and saveCurrentFormToViewModel both depend on that
     * match.
     */
    private lateinit var encodings: Array<String>
    private lateinit var bitrates: Array<String>
    private lateinit var batteries: Array<String>
    private lateinit var alarmValues: Array<String>

    private lateinit var settingsViewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = SettingsBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        // The header comes from an included layout; requireViewById throws if no view with
        // header_layout exists in the content view.
        val headerBinding = HeaderBinding.bind(ActivityCompat.requireViewById<View>(this, R.id.header_layout))
        headerBinding.headerVersionType.text =
            this.app.versionController.currentVersion.versionName + " - " + getString(R.string.settings)

        this.encodingSpinner = binding.spinnerEncoding
        this.bitrateSpinner = binding.spinnerBitrate
        this.alarmSpinner = binding.spinnerAlarm
        this.searchEncodingToggle = binding.buttonEncodingLimitationRequired
        this.searchBitrateToggle = binding.buttonBitrateLimitationRequired
        this.checkBatteryToggle = binding.buttonStopIfBatteryIsLow
        this.stopOnIncomingCallToggle = binding.buttonStopOnIncomeCall
        this.enableSongTagsToggle = binding.buttonEnableSongTags
        this.enableAlarmVolumeAdjustToggle = binding.buttonAutoAdjustAlarmVolumeRequired
        this.batteryLayout = binding.batteryLayout
        this.incomePhoneLayout = binding.incomePhoneLayout

        this.encodings = resources.getStringArray(R.array.encoding_values)
        this.bitrates = resources.getStringArray(R.array.bitrate_values)
        this.batteries = resources.getStringArray(R.array.battery_values)
        this.alarmValues = resources.getStringArray(R.array.alarm_values)
        val encodingAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, this.encodings)
        encodingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.encodingSpinner.adapter = encodingAdapter

        val bitrateAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, this.bitrates)
        bitrateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.bitrateSpinner.adapter = bitrateAdapter

        val alamAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, this.alarmValues)
        alamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.alarmSpinner.adapter = alamAdapter

        // These listeners ignore their arguments and re-read the toggle. They also fire when
        // renderUiState sets isChecked from code, so loaded state updates spinner visibility as
        // well.
        this.searchEncodingToggle.setOnCheckedChangeListener { _, _ ->
            this.checkToggleButton(
                this.searchEncodingToggle,
                this.encodingSpinner
            )
        }
        this.searchBitrateToggle.setOnCheckedChangeListener { _, _ ->
            this.checkToggleButton(
                this.searchBitrateToggle,
                this.bitrateSpinner
            )
        }
        this.enableAlarmVolumeAdjustToggle.setOnCheckedChangeListener { _, _ ->
            this.checkToggleButton(
                this.enableAlarmVolumeAdjustToggle,
                this.alarmSpinner
            )
        }

        // This runs after every view field and array is assigned, because the observer writes into
        // them. loadSettings is called only after the observer is registered.
        this.initViewModel()
        this.settingsViewModel.loadSettings()

        // Only the row is hidden here; its toggle is still read and saved in onPause.
        if (!this.app.versionController.currentVersion.showPhoneFunctions()) {
            this.incomePhoneLayout.visibility = View.GONE
        }

        this.hideMenuItem(R.id.menu_settings)
    }

    private fun checkToggleButton(button: ToggleButton, spinner: View) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the rows below do not shift
        // when a toggle changes.
        spinner.visibility = if (button.isChecked) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()

        // Re-syncs visibility on every resume, including cases where toggle states were restored
        // without the listeners running.
        this.checkToggleButton(this.searchEncodingToggle, this.encodingSpinner)
        this.checkToggleButton(this.searchBitrateToggle, this.bitrateSpinner)
        this.checkToggleButton(this.enableAlarmVolumeAdjustToggle, this.alarmSpinner)
    }

    override fun onPause() {
        super.onPause()
        // Saving here stores whatever the form shows each time the screen leaves the foreground.
        // There is no separate save button.
        this.saveCurrentFormToViewModel()
    }

    private fun initViewModel() {
        // The factory comes from the global Koin container. The provider is scoped to this
        // activity, so the same view model is returned after a configuration change.
        val factory = KoinJavaComponent.get<SettingsViewModelFactory>(SettingsViewModelFactory::class.java)
        this.settingsViewModel = ViewModelProvider(
            this,
            factory
        ).get(SettingsViewModel::class.java)

        this.settingsViewModel.uiState.observe(
            this
        ) { uiState: SettingsUiState? ->
            if (uiState == null) {
                return@observe
            }
            this.renderUiState(uiState)
            // Analytics runs after rendering, so the keys are logged once per state that carries
            // them.
            this.handlePendingChangedKeys(uiState.pendingChangedKeys)
        }
    }

    private fun renderUiState(uiState: SettingsUiState) {
        // A negative lookup result becomes 0 through coerceAtLeast, so an unknown stored value
        // selects the first entry. For example, -1 becomes 0.
        this.encodingSpinner.setSelection(
            StringUtil.getPositionOfString(
                this.encodings,
                uiState.encoding
            ).coerceAtLeast(0)
        )
        this.bitrateSpinner.setSelection(
            StringUtil.getPositionOfString(
                this.bitrates,
                uiState.maxBitrate
            ).coerceAtLeast(0)
        )
        this.alarmSpinner.setSelection(
            StringUtil.getPositionOfString(
                this.alarmValues,
                uiState.alarmVolume
            ).coerceAtLeast(0)
        )
        this.searchEncodingToggle.isChecked = uiState.limitByEncoding
        this.searchBitrateToggle.isChecked = uiState.limitByBitrate
        this.checkBatteryToggle.isChecked = uiState.checkBattery
        this.stopOnIncomingCallToggle.isChecked = uiState.stopOnIncomingCall
        this.enableSongTagsToggle.isChecked = uiState.enableSongTags
        this.enableAlarmVolumeAdjustToggle.isChecked = uiState.autoAdjustAlarmVolume
    }

    private fun handlePendingChangedKeys(changedKeys: List<String>?) {
        // With null or empty keys there is nothing to log and the view model is not notified.
        if (changedKeys == null || changedKeys.isEmpty()) {
            return
        }
        if (!this::settingsViewModel.isInitialized) {
            return
        }
        // The keys are copied into a new ArrayList before being passed on. The view model is then
        // told they were logged.
        AnalyticsHelper.logSettingsChanged(this, this.app, ArrayList(changedKeys))
        this.settingsViewModel.onSettingsChangedAnalyticsHandled()
    }

    private fun saveCurrentFormToViewModel() {
        // onPause can run before onCreate has set the view model, for example when onCreate
        // throws, so nothing is saved in that case.
        if (!this::settingsViewModel.isInitialized) {
            return
        }

        // The selected position indexes the same array the adapter was built from, which turns it
        // back into the stored string.
        val encoding = this.encodings[this.encodingSpinner.selectedItemPosition]
        val maxBitrate = this.bitrates[this.bitrateSpinner.selectedItemPosition]
        val  alarmVolume = this.alarmValues[this.alarmSpinner.selectedItemPosition]
        val limitByEncoding = this.searchEncodingToggle.isChecked
        val limitByBitrate = this.searchBitrateToggle.isChecked
        val checkBattery = this.checkBatteryToggle.isChecked
        val stopOnIncomingCall = this.stopOnIncomingCallToggle.isChecked
        val enableSongTags = this.enableSongTagsToggle.isChecked
        val autoAdjustAlarmVolume = this.enableAlarmVolumeAdjustToggle.isChecked

        // All nine values are passed by position, and six of them are Booleans, so reordering the
        // arguments would still compile while silently mixing up the settings.
        this.settingsViewModel.saveSettingsFromForm(
            encoding,
            maxBitrate,
            alarmVolume,
            limitByEncoding,
            limitByBitrate,
            checkBattery,
            stopOnIncomingCall,
            enableSongTags,
            autoAdjustAlarmVolume
        )
    }
}

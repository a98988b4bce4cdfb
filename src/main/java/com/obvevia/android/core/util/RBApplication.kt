/*
 * Holds app-wide state and is the entry point for player control. onCreate opens the database
 * adapter, reads package info and the version type, and loads the last station, favorites,
 * settings and saved ID through DBUtil. It may then autoplay the last station before starting
 * Koin. Setters update the in-memory copy first and then persist it through DBUtil, except for
 * partner and genres, which live only in memory. Starting and stopping the player sends intents to
 * EcoPlayerService. Player state callbacks register or unregister a receiver that stops playback
 * on calls or low battery, and are then passed on to the callback set through setCallBack.
 */
package com.obvevia.android.core.util

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.obvevia.android.VersionConstants
import com.obvevia.android.core.R
import com.obvevia.android.core.db.DBAdapter
import com.obvevia.android.core.di.ObveViaKoin
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.inf.ShoutcastCallback
import com.obvevia.android.core.service.EcoPlayerService
import com.obvevia.android.core.to.FavoritesTO
import com.obvevia.android.core.to.GlobalTO
import com.obvevia.android.core.to.PartnerTO
import com.obvevia.android.core.to.SCGenreTO
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.to.StationTO
import com.obvevia.android.core.version.VersionController
import com.obvevia.android.core.version.VersionType

class RBApplication : Application(), ShoutcastCallback {

    /**
     * Opened in onCreate and closed in onTerminate or onLowMemory; as lateinit, any access before
     * onCreate throws.
     */
    lateinit var dbAdapter: DBAdapter
    /**
     * These lateinit values are filled in onCreate; the plain getters below throw before then,
     * while the *Property getters fall back to fresh objects.
     */
    private lateinit var lastStationValue: StationTO
    private lateinit var favoritesValue: FavoritesTO
    private lateinit var settingsValue: SettingsTO
    private lateinit var scGenres: ArrayList<SCGenreTO>
    private lateinit var versionControllerValue: VersionController
    private var rbVersionCode: Int = 0
    private var rbPackageName: String = ""
    private var rbVersionName: String = ""
    private var rbID: String = ""
    /**
     * Target that player callbacks are passed on to; initFields resets it to null.
     */
    private var cb: ShoutcastCallback? = null
    private var partnerValue: PartnerTO = PartnerTO()
    private lateinit var globalValue: GlobalTO
    /**
     * One-shot flag, so shouldShowNotificationAlert reports true at most once per process.
     */
    private var shouldCheckForNotificationPermission: Boolean = true
    /**
     * Registered only while the player is not stopped (see onPlayerStateChanged); each branch ends
     * in killPlayer when its condition holds.
     */
    private val stopPlayerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, incomingIntent: Intent) {
            Logger.d("StopPlayerReceiver :  intent = " + incomingIntent.action)

            // Ringing or off-hook stops playback, but only when stopOnIncomingCall is set; the
            // decision is made by the companion helper.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(incomingIntent.action, true)) {
                val state = incomingIntent.getStringExtra(TelephonyManager.EXTRA_STATE)
                Logger.d("intent state = $state")
                if (shouldStopPlaybackForPhoneState(state, settings.stopOnIncomingCall)) {
                    Logger.d("call receiver : income call detected. Killing player.")
                    killPlayer()
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(incomingIntent.action, true)) {
                if (settings.isCheckBatteryEnabled) {
                    val level = incomingIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = incomingIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

                    if (level != -1 && scale != -1) {
                        // The scale is converted to float so the percentage keeps its fraction:
                        // for example, level 39 and scale 200 give 19.5, which is below 20.
                        val batterPct = level * 100 / scale.toFloat()
                        val chargePlug = incomingIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                        // Reads the status extra, not the plug type, so a full battery also counts
                        // as charging and blocks the stop.
                        val isCharging =
                            chargePlug == BatteryManager.BATTERY_STATUS_CHARGING ||
                                chargePlug == BatteryManager.BATTERY_STATUS_FULL

                        Logger.d("Battery changed: $batterPct%, charging: $isCharging")

                        if (batterPct < LOW_BATTERY_THRESHOLD_PERCENT && !isCharging && isPlayerPlaying) {
                            Logger.d("Battery below 20% and not charging. Killing player.")
                            killPlayer()
                        }
                    }
                }
            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(incomingIntent.action, true)) {
                // Outgoing calls reuse the incoming-call setting and stop playback without
                // checking any call state.
                if (settings.stopOnIncomingCall) {
                    Logger.d("call receiver : new outgoing call detected. Killing player.")
                    killPlayer()
                }
            }
        }
    }

    /**
     * Reads the service's static action state case-insensitively; tuning counts as playing, so the
     * low-battery stop also applies while a stream is connecting.
     */
    val isPlayerPlaying: Boolean
        get() {
            val state = EcoPlayerService.currentActionState
            return when {
                state == null -> false
                state.equals(EcoPlayerService.ACTION_PLAYER_IS_PLAYING, true) -> true
                state.equals(EcoPlayerService.ACTION_PLAYER_IS_TUNING, true) -> true
                else -> false
            }
        }

    /**
     * Before onCreate loads the value, each call returns a new StationTO, so changes made to it
     * are not kept.
     */
    val lastStationProperty: StationTO
        get() = if (this::lastStationValue.isInitialized) {
            lastStationValue
        } else StationTO()

    val favoritesProperty: FavoritesTO
        get() = if (this::favoritesValue.isInitialized) {
            favoritesValue
        } else FavoritesTO()

    val settingsProperty: SettingsTO
        get() = if (this::settingsValue.isInitialized) {
            settingsValue
        } else SettingsTO()

    /**
     * On Q and above, paused notifications also count as disabled; from N to P only the enabled
     * flag is checked; below N the result is always false.
     */
    fun notificationsAreDisabled(): Boolean {
        val notificationManager = notificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!notificationManager.areNotificationsEnabled() ||
                notificationManager.areNotificationsPaused()) {
                return true
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !notificationManager.areNotificationsEnabled()
        }
        return false
    }

    /**
     * Returns true only the first time notifications are found disabled (or paused on Q+); the
     * flag is then cleared, so later calls return false even if they stay off.
     */
    fun shouldShowNotificationAlert(): Boolean {
        val notificationManager = notificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ((!notificationManager.areNotificationsEnabled() ||
                        notificationManager.areNotificationsPaused())
                && shouldCheckForNotificationPermission
            ) {
                shouldCheckForNotificationPermission = false
                return true
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.areNotificationsEnabled() && shouldCheckForNotificationPermission) {
                shouldCheckForNotificationPermission = false
                return true
            }
        }

        return false
    }

    /**
     * app is set first so static callers can reach the instance, and the adapter is opened before
     * the DBUtil loads that follow.
     */
    override fun onCreate() {
        super.onCreate()

        app = this

        dbAdapter = DBAdapter(this)
        dbAdapter.open()

        // Must run before the next call, because it sets versionControllerValue, which is read
        // there.
        initFields()

        ShoutcastProxyAppCheckAuth.initialize(this, versionControllerValue.currentVersion.versionType, false)
        ShoutcastTransitionConfig.initializeRemoteConfigRuntimeSwitch()

        AnalyticsHelper.setupAppContext(
            this, versionControllerValue.currentVersion.versionType, rbVersionName, rbPackageName
        )

        lastStationValue = DBUtil.loadLastPlayedStation(this)

        favoritesValue = DBUtil.loadFavorites(this)

        settingsValue = DBUtil.loadSettings(this)

        rbID = DBUtil.loadRBID(this)

        // Starts empty and is filled only through the sCGenres setter.
        scGenres = ArrayList()

        // Autoplay uses the station just loaded and tags the start with its own analytics source.
        if (settingsValue.isLastPlayOnStartEnabled) {
            startPlayer(lastStationValue, "app_start_autoplay")
        }

        // Initialize Koin for dependency injection
        ObveViaKoin.start(this)
    }

    /**
     * On any failure to read package info, the name and version fall back to "NA" and the code to
     * 0, and startup continues.
     */
    private fun initFields() {
        this.cb = null

        try {
            val pm = this.packageManager
            rbPackageName = this.packageName
            with(pm.getPackageInfo(rbPackageName, 0)) {
                rbVersionCode = versionCode
                // versionName can be null, and "NA" takes its place.
                rbVersionName = versionName ?: "NA"
            }
            Logger.d("found package name = $rbPackageName")

        } catch (aE: Exception) {
            Logger.e(Log.getStackTraceString(aE))
            rbPackageName = "NA"
            rbVersionCode = 0
            rbVersionName = "NA"
        }

        setVersionController()
        setFlurry()

        globalValue = DBUtil.loadGlobal(this)
        // The version is written only while the stored one is empty, so it keeps the version name
        // from the first run that saved it.
        if (globalValue.version.isEmpty()) {
            globalValue.version = rbVersionName
            DBUtil.saveGlobal(this, globalValue)
        }

        Logger.d(" packageName = $rbPackageName, vCode = $rbVersionCode, vName = $rbVersionName")
    }

    private fun setVersionController() {
        // Values 1 to 4 pick a version type; any other value leaves VERSION_TYPE as it was, and
        // the controller is built from that.
        when (resources.getInteger(R.integer.version_type)) {
            1 ->
                VersionConstants.VERSION_TYPE = VersionType.GP_LITE
            2 ->
                VersionConstants.VERSION_TYPE = VersionType.GP_PRO
            3 ->
                VersionConstants.VERSION_TYPE = VersionType.KINDLE_LITE
            4 ->
                VersionConstants.VERSION_TYPE = VersionType.KINDLE_PRO
        }
        versionControllerValue = VersionController(VersionConstants.VERSION_TYPE)
    }

    override fun onTerminate() {
        // The check avoids an exception if onCreate never got as far as creating the adapter.
        if (::dbAdapter.isInitialized) {
            dbAdapter.close()
        }
        super.onTerminate()
    }

    override fun onLowMemory() {
        // Closes the adapter under memory pressure.
        if (::dbAdapter.isInitialized) {
            dbAdapter.close()
        }
        super.onLowMemory()
    }

    fun setCallBack(aCb: ShoutcastCallback?) {
        this.cb = aCb
    }

    val versionName: String
        get() = rbVersionName

    fun getVersionCode(): Int {
        return rbVersionCode
    }

    /**
     * JvmName gives the accessors their own JVM names, so they do not clash with the explicit
     * getLastStation and setLastStation methods below.
     */
    var lastStation: StationTO
        @JvmName("lastStationProp") get() = getLastStation()
        @JvmName("lastStationProp") set(aStation) = setLastStation(aStation)

    fun getLastStation(): StationTO {
        return lastStationValue
    }

    fun setLastStation(aStation: StationTO) {
        // Index 1 of the new throwable's stack is the direct caller; getOrNull yields null if the
        // stack is shorter, and that is logged as "null".
        val caller = Throwable().stackTrace.getOrNull(1)
        Logger.d(
            "setLastStation called: " +
                "name=${aStation.name}, " +
                "url=${aStation.streamingUrl}, " +
                "caller=${caller?.className}.${caller?.methodName}:${caller?.lineNumber}"
        )
        this.lastStationValue = aStation
        DBUtil.saveLastPlayedStation(this, lastStationValue)
    }

    val settings: SettingsTO
        get() = settingsValue

    /**
     * Replaces the settings object and saves it at once.
     */
    fun setSettings(aSettings: SettingsTO) {
        settingsValue = aSettings
        DBUtil.saveSettings(this, settingsValue)
    }

    val favorites: FavoritesTO
        get() = favoritesValue

    fun setFavorites(aFavorites: FavoritesTO) {
        this.favoritesValue = aFavorites
        DBUtil.saveFavorites(this, favoritesValue)
    }

    @Throws(Exception::class)
    fun addStationToFavorites(aStation: StationTO): Boolean {
        val added = FavoriteUtil.addStation(this, favoritesValue, aStation)
        if (added) {
            DBUtil.saveFavorites(this, favoritesValue)
        }
        return added
    }

    /**
     * @param aStation Station to remove
     * @return true if removed successfully
     */
    fun removeStationFromFavorites(aStation: StationTO): Boolean {
        val removed = FavoriteUtil.removeStation(this, favoritesValue, aStation)
        if (removed) {
            val removedStation = aStation.streamingUrl
            val currentStation = lastStationValue.streamingUrl

            if (removedStation != null
                && currentStation != null
                && removedStation.equals(currentStation, true)
            ) {
                lastStationValue.setAsFavorite(false)
            }
            DBUtil.saveFavorites(this, favoritesValue)
        }
        return removed
    }

    /**
     * Kept only in memory and lost when the process ends.
     */
    var sCGenres: ArrayList<SCGenreTO>
        get() = scGenres
        set(aCategories) {
            this.scGenres = aCategories
        }

    val versionController: VersionController
        get() = versionControllerValue

    fun getSavedRBID(): String {
        return rbID
    }

    /**
     * Stores the ID in memory and persists it.
     */
    fun setRBID(aId: String) {
        this.rbID = aId
        DBUtil.saveRBID(this, rbID)
    }

    fun getGlobalTO(): GlobalTO {
        return globalValue
    }

    fun setGlobalTO(aGlobalTO: GlobalTO) {
        globalValue = aGlobalTO
        DBUtil.saveGlobal(this, globalValue)
    }

    fun getPartner(): PartnerTO {
        return partnerValue
    }

    /**
     * The partner is not persisted, so it resets to a fresh PartnerTO on each start.
     */
    fun setPartner(aPartner: PartnerTO) {
        this.partnerValue = aPartner
    }

    /**
     * JvmOverloads gives Java callers a one-argument form. A null name or URL is sent as an empty
     * string, and a null source as "none".
     */
    @JvmOverloads
    fun startPlayer(aStation: StationTO, aAnalyticsSource: String? = null) {
        val stationName = aStation.name ?: ""
        val streamUrl = aStation.streamingUrl ?: ""

        val serviceIntent = Intent(this.applicationContext, EcoPlayerService::class.java)
        serviceIntent.action = EcoPlayerService.ACTION_START_PLAYER

        val bundle = Bundle()
        bundle.putString(EcoPlayerService.EXTRA_STATION_NAME_TO_BE_PLAYED, stationName)
        bundle.putString(EcoPlayerService.EXTRA_STATION_URL_TO_BE_PLAYED, streamUrl)
        bundle.putString(EcoPlayerService.EXTRA_ANALYTICS_SOURCE, aAnalyticsSource ?: "none")
        serviceIntent.putExtras(bundle)

        // A plain startService is tried first. If it throws IllegalStateException (background
        // start refused) or any other exception, the flag stays false and startForegroundService
        // is tried.
        var startedWithStartService = false
        try {
            applicationContext.startService(serviceIntent)
            startedWithStartService = true
            Logger.i("start player command sent via startService")
        } catch (aE: IllegalStateException) {
            Logger.i("startService rejected, falling back to startForegroundService: ${aE.message}")
        } catch (aE: Exception) {
            Logger.e("Failed to send start player command via startService: ${Log.getStackTraceString(aE)}")
        }

        if (!startedWithStartService) {
            try {
                ContextCompat.startForegroundService(applicationContext, serviceIntent)
                Logger.i("start player command sent via startForegroundService fallback")
            } catch (aE: Exception) {
                Logger.e("Failed to send start player command via startForegroundService: ${Log.getStackTraceString(aE)}")
            }
        }
    }

    /**
     * The stop intent uses startService only; a failure is logged, and the "sent" log line still
     * follows.
     */
    fun killPlayer() {
        val serviceIntent = Intent(applicationContext, EcoPlayerService::class.java)
        serviceIntent.action = EcoPlayerService.ACTION_STOP_PLAYER
        try {
            applicationContext.startService(serviceIntent)
        } catch (aE: Exception) {
            Logger.e("Failed to send stop player command to service: ${Log.getStackTraceString(aE)}")
        }
        Logger.i("stop player command sent to service")
    }

    fun getCurrentIcyName(): String {
        return ""
    }

    /**
     * Listens for battery changes, phone state changes and outgoing calls; it is called again on
     * every non-stopped state change.
     */
    private fun enableReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL)
        this.registerReceiver(stopPlayerReceiver, intentFilter)
        Logger.d("stop playerreceiver enabled")
    }

    /**
     * Unregistering throws if the receiver is not registered, for example when a stop state
     * arrives first, so the error is only logged.
     */
    private fun disableReceiver() {
        try {
            this.unregisterReceiver(stopPlayerReceiver)
        } catch (aE: Exception) {
            Logger.e(Log.getStackTraceString(aE))
        }
        Logger.d("stop playerreceiver disabled")
    }

    @Throws(Exception::class)
    override fun onMetadata(aMeta: String) {
        Logger.d(" --------- player listener : onMeta = $aMeta")
    }

    @Throws(Exception::class)
    override fun onPlayerError(aErrCode: Int) {
        cb?.onPlayerError(aErrCode)
    }

    @Throws(Exception::class)
    override fun onPlayerStateChanged(aState: Int) {
        if (aState == RbConstants.PLAYER_STOPPED) {
            disableReceiver()
        } else {
            enableReceiver()
        }
        cb?.onPlayerStateChanged(aState)
    }

    @Throws(Exception::class)
    override fun onTestPlayTimeout(aMedia: String) {
        cb?.onTestPlayTimeout(aMedia)
    }

    /**
     * The app name is used both as the channel ID and as the channel's visible name.
     */
    val channelId: String
        get() {
            return getString(R.string.app_name)
        }

    /**
     * On O and above, every access creates the low-importance channel; calling this again for an
     * existing ID does not change its importance.
     */
    val notificationManager: NotificationManager
        get() {
            val nManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = getString(R.string.app_name)
                val description = getString(R.string.app_name)
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(channelId, name, importance)
                channel.description = description
                nManager.createNotificationChannel(channel)
            }
            return nManager
        }

    @Suppress("DEPRECATION")
    fun getNotification(aIconId: Int, aTickerText: CharSequence, aTimestamp: Long): Notification {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(aIconId)
                .setContentTitle(aTickerText)
                .setContentText(aTickerText)
                .setWhen(aTimestamp)
                .setOngoing(true)
                .build()
        } else {
            Notification(aIconId, aTickerText, aTimestamp)
        }
    }

    /**
     * The tap opens aResultIntent with its parent stack. Request code 0 with FLAG_UPDATE_CURRENT
     * means each call updates the extras of the same pending intent. FLAG_IMMUTABLE meets the rule
     * on newer platforms that a mutability flag must be given. Notifying with the same aId
     * replaces the earlier notification.
     */
    fun showNotification(
        aId: Int,
        aIconId: Int,
        aTimestamp: Long,
        aResultIntent: Intent,
        aTickerText: CharSequence,
        aMsg: CharSequence
    ) {

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(aResultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT or
                PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setContentIntent(resultPendingIntent)
        val notification =
            builder.setSmallIcon(aIconId)
                .setContentTitle(aTickerText)
                .setContentText(aMsg)
                .setWhen(aTimestamp)
                .setOngoing(true)
                .build()

        notificationManager.notify(aId, notification)
    }

    fun goToNotificationSettings() {
        val appCtx = applicationContext
        val intent = Intent()
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK on every version.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From N_MR1 on, the package goes in the public extra; older versions get the
        // "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", appCtx.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", appCtx.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", appCtx.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", appCtx.packageName)
            intent.putExtra("app_uid", appCtx.applicationInfo.uid)
        }
        appCtx.startActivity(intent)
    }

    private fun setFlurry() {
    }

    companion object {
        /**
         * The comparison is strict, so exactly 20 percent does not stop playback.
         */
        private const val LOW_BATTERY_THRESHOLD_PERCENT = 20

        /**
         * Null until onCreate runs, and then holds the single application instance.
         */
        @JvmField
        var app: RBApplication? = null

        /**
         * Returns true only when the setting is on and the state is ringing or off-hook, ignoring
         * case; for example, "IDLE" or a null state gives false.
         */
        @JvmStatic
        fun shouldStopPlaybackForPhoneState(
            state: String?,
            stopOnIncomingCallEnabled: Boolean,
        ): Boolean {
            if (!stopOnIncomingCallEnabled || state == null) {
                return false
            }

            return state.equals(TelephonyManager.EXTRA_STATE_RINGING, true) ||
                state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK, true)
        }
    }
}

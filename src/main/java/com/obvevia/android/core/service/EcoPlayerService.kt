/*
 * Runs a foreground service that streams one station URL through an ExoPlayer, shows a
 * notification while it plays, and on TV devices mirrors it in a MediaSession. A start intent
 * carries a station name, URL and analytics source, and executeStartCommand either keeps the
 * current stream or rebuilds the player through startPlayback. The player reports its states to
 * onPlaybackStateChanged, which maps them to local broadcast actions, tells RBApplication, and
 * opens or closes an analytics playback session. An explicit stop, a media-session stop, a timeout
 * or an idle player all end in stopPlayback or dismissNotificationAndStopSelf, which end the
 * service. The current station and the last broadcast action sit in companion fields that other
 * code can read.
 */
package com.obvevia.android.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.obvevia.android.core.R
import com.obvevia.android.core.activity.SplashScreenActivity
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.util.AnalyticsHelper
import com.obvevia.android.core.util.Logger
import com.obvevia.android.core.util.RBApplication

import kotlin.math.max

/**
 * Registers itself as the Player.Listener, so every player state change arrives in
 * onPlaybackStateChanged.
 */
class EcoPlayerService : Service(), Player.Listener {

    private var player: ExoPlayer? = null
    /**
     * True from the first READY until the matching end call; it guards both the start and the end,
     * so each session is logged once.
     */
    private var playbackSessionActive = false
    /**
     * Uses elapsedRealtime, so the logged duration is not affected by wall-clock changes.
     */
    private var playbackSessionStartMs: Long = 0
    /**
     * Set by each start intent and copied into playbackSessionSource only when a session opens, so
     * a later intent does not relabel a session that is already running.
     */
    private var currentAnalyticsSource: String = "none"
    /**
     * Reset to "none" whenever a session ends.
     */
    private var playbackSessionStationName: String = "none"
    private var playbackSessionSource: String = "none"

    /**
     * Set by an explicit stop and cleared by each start command; while it is set, an IDLE state
     * does not end the session as player_idle.
     */
    private var mStopCommandReceived: Boolean = false
    private var mediaSession: MediaSession? = null

    private val tag: String get() = "${javaClass.simpleName}: "

    /**
     * The service is only started, never bound, so clients control it through intents alone.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Companion state is static and outlives a service instance, so each new instance clears it
     * here.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.i("$tag : onCreate")
        player = null
        currentStationStream = null
        mStopCommandReceived = false

        initMediaSession()
    }

    /**
     * Ends any open session before the player is released, so the session is logged with
     * service_destroy.
     */
    override fun onDestroy() {
        Logger.i("$tag : onDestroy")
        endPlaybackSessionIfNeeded("service_destroy")
        stopPlayer()
        stopMediaSession()
        super.onDestroy()
    }

    /**
     * Always returns START_NOT_STICKY, so the system does not restart the service on its own after
     * killing it; the null branch covers any other delivery.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            Logger.i("${tag}Received null Intent , do nothing")
        } else {
            when (intent.action) {
                ACTION_START_PLAYER -> {
                    Logger.i("${tag}Received Start Player Intent ")
                    // Goes to the foreground before the extras are checked or the player is built,
                    // so this happens even if those later steps fail; the placeholder text is
                    // replaced once the title is known.
                    val aNotificationToBeDisplayed = getANotificationToBeDisplayed(getString(R.string.tuning_station))

                    startForeground(RADIO_PLAYER_PLAYING_NOTIFICATION_ID, aNotificationToBeDisplayed)
                    Logger.i("${tag}Called startForeground() preliminarily.")

                    try {
                        val extras = intent.extras
                        val stationName = extras?.getString(EXTRA_STATION_NAME_TO_BE_PLAYED)
                        val stationUrl = extras?.getString(EXTRA_STATION_URL_TO_BE_PLAYED)
                        val analyticsSource = extras?.getString(EXTRA_ANALYTICS_SOURCE)

                        // Both name and URL are required; if either is missing or empty, the
                        // foreground notification is removed and the service stops.
                        if (stationName.isNullOrEmpty() || stationUrl.isNullOrEmpty()) {
                            Logger.e("${tag}Invalid station, ignore")
                            stopForeground(true)
                            stopSelf()
                            return START_NOT_STICKY
                        }

                        val station = StationStreamTO(stationName, stationUrl)
                        executeStartCommand(station, analyticsSource)
                    } catch (ex: Exception) {
                        Logger.e(Log.getStackTraceString(ex))
                        stopForeground(true)
                        stopSelf()
                        return START_NOT_STICKY
                    }
                }

                // Handled even when nothing is playing: STOPPED is still broadcast and the service
                // still stops.
                ACTION_STOP_PLAYER -> {
                    Logger.i("${tag}Received Stop Intent ")
                    executeStopCommand()
                }

                else -> {
                    Logger.i("${tag}Received unknown action, do nothing: ${intent.action}")
                }
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Replaces the notification text with the station title, then decides whether to keep or
     * rebuild the player. If a player is playing and its URL matches the new one ignoring case,
     * the method returns with no other change. Otherwise any open session ends as station_switch
     * and playback restarts with the new station.
     */
    private fun executeStartCommand(receivedStation: StationStreamTO, analyticsSource: String?) {
        Logger.i("${javaClass.simpleName} : execute start command")

        mStopCommandReceived = false
        // Updated before the same-station check, so the new source applies to the next session
        // even when the current stream is kept.
        currentAnalyticsSource = sanitizeAnalyticsSource(analyticsSource)
        val notificationToBeDisplayed = getANotificationToBeDisplayed(receivedStation.title)
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(RADIO_PLAYER_PLAYING_NOTIFICATION_ID, notificationToBeDisplayed)

        // isPlaying is false while the player is buffering, so such a player takes the rebuild
        // path below.
        if (player != null && player!!.isPlaying) {
            if (currentStationStream?.url.equals(receivedStation.url, ignoreCase = true)) {
                Logger.e("${tag}the same station is currently playing, no action")
                return
            }

            endPlaybackSessionIfNeeded("station_switch")
            currentStationStream = receivedStation
            startPlayback()
            return
        }

        Logger.i("starting player for station =" + receivedStation.title + " : " + receivedStation.url)
        // A player rebuffering after READY still has its session open; it ends with the old station.
        endPlaybackSessionIfNeeded("station_switch")
        currentStationStream = receivedStation
        startPlayback()
    }

    /**
     * Sends the bare action to local receivers. Any action other than playing or tuning, null
     * included, is reported to RBApplication as stopped.
     */
    private fun broadcastStatusWithIntent(action: String?) {
        val intent = Intent().apply {
            this.action = action
        }
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        // RBApplication registers its call/battery receiver from these state codes (9 playing, 8 tuning, 7 stopped).
        (application as? RBApplication)?.onPlayerStateChanged(
            when (action) { ACTION_PLAYER_IS_PLAYING -> RbConstants.PLAYER_PLAYING; ACTION_PLAYER_IS_TUNING -> RbConstants.PLAYER_PREPARING; else -> RbConstants.PLAYER_STOPPED })
    }

    /**
     * Synchronized on the service, so overlapping stop calls run one at a time. The session is
     * ended and STOPPED is broadcast before the player is released, because releasePlayer removes
     * this listener and no IDLE callback follows.
     */
    @Synchronized
    private fun executeStopCommand() {
        mStopCommandReceived = true
        endPlaybackSessionIfNeeded("stop_command")
        currentActionState = ACTION_PLAYER_IS_STOPPED
        broadcastStatusWithIntent(currentActionState)
        stopPlayback()
    }

    /**
     * Order: the player is released first, then the notification and the service, then the media
     * session.
     */
    private fun stopPlayback() {
        stopPlayer()
        dismissNotificationAndStopSelf()
        stopMediaSession()
    }

    private fun dismissNotificationAndStopSelf() {
        dismissNotification()
        stopForeground(true)
        stopSelf()
    }

    /**
     * Clears playWhenReady before the release, then releasePlayer stops and frees the player.
     */
    private fun stopPlayer() {
        Logger.i("stopping player...")
        if (player != null) {
            player!!.playWhenReady = false
        }
        releasePlayer()
    }

    /**
     * Clears currentActionState, so no old action is reported before the new player sends its
     * first state.
     */
    private fun initializePlayer() {
        Logger.i("${tag}: initializePlayer")
        currentActionState = null
        releasePlayer()

        player = ExoPlayer.Builder(this).build()
        Logger.i("${tag}: player created")

        player?.addListener(this)
    }

    /**
     * Removes the listener before stop(), so the IDLE state that stop causes never reaches
     * onPlaybackStateChanged, which would dismiss the notification and stop the service. Does
     * nothing when there is no player.
     */
    private fun releasePlayer() {
        player?.let { mPlayer ->
            mPlayer.removeListener(this)

            Logger.i("${tag}: stopping player")
            mPlayer.stop()

            Logger.i("${tag}: releasing player")
            mPlayer.release()

            player = null
        }
    }

    /**
     * Always builds a new player for currentStationStream. Because play-when-ready is set, prepare
     * starts buffering and sound begins on its own at READY. An empty URL is only logged.
     */
    private fun startPlayback() {
        if (player != null) {
            releasePlayer()
        }

        val stationUrl = currentStationStream?.url

        if (!stationUrl.isNullOrEmpty()) {
            initializePlayer()

            val mediaItem: MediaItem = MediaItem.fromUri(stationUrl)
            player?.addMediaItem(mediaItem)
            player?.playWhenReady = true

            Logger.i("${tag}startPlayer : prepare url =   $stationUrl")
            player?.prepare()
            // Reads currentStationStream for its metadata, so the station must be assigned before
            // this call.
            startMediaSession()
            return
        }

        Logger.e("${tag}startPlayer ignored, empty station url")
    }

    /**
     * Runs on each player state change. Example: BUFFERING broadcasts TUNING; READY broadcasts
     * PLAYING and opens a session; ENDED broadcasts STOPPED and ends the session as player_ended;
     * IDLE broadcasts STOPPED, ends the session as player_idle unless a stop command came, and
     * stops the service.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {

        currentActionState = getIntentActionPlayerForCurrentState(playbackState)

        Logger.d("onPlaybackStateChanged: STATE: changed state to $playbackState: $currentActionState")

        currentActionState?.let {
            broadcastStatusWithIntent(it)
        }

        when (playbackState) {
            Player.STATE_READY -> startPlaybackSessionIfNeeded()
            Player.STATE_ENDED -> endPlaybackSessionIfNeeded("player_ended")
        }

        // A player that reaches IDLE without being released, as Media3 does after a playback
        // error, shuts the service down.
        if (playbackState == Player.STATE_IDLE) {
            if (!mStopCommandReceived) {
                endPlaybackSessionIfNeeded("player_idle")
            }
            // Unlike stopPlayback, this leaves the player and the media session for onDestroy to
            // release.
            dismissNotificationAndStopSelf()
        }
    }

    /**
     * Called on every READY, including after a rebuffer; the flag keeps it to one session per
     * continuous play. Without an RBApplication, no session opens and nothing is logged.
     */
    private fun startPlaybackSessionIfNeeded() {
        if (playbackSessionActive) {
            return
        }

        val app = application as? RBApplication ?: return
        playbackSessionActive = true
        playbackSessionStartMs = SystemClock.elapsedRealtime()
        playbackSessionStationName = currentStationStream?.title ?: ""
        playbackSessionSource = currentAnalyticsSource

        AnalyticsHelper.logPlaybackSessionStarted(
            this,
            app,
            playbackSessionSource,
            playbackSessionStationName
        )
    }

    /**
     * Clamps the duration at zero. Example: a session that starts at 10000 ms elapsed and ends at
     * 70000 ms logs 60000 ms. The fields are reset even without an RBApplication, so the session
     * closes whether or not it was logged.
     */
    private fun endPlaybackSessionIfNeeded(endReason: String) {
        if (!playbackSessionActive) {
            return
        }

        val durationMs = max(0L, SystemClock.elapsedRealtime() - playbackSessionStartMs)
        val app = application as? RBApplication
        if (app != null) {
            AnalyticsHelper.logPlaybackSessionEnded(
                this,
                app,
                playbackSessionSource,
                playbackSessionStationName,
                durationMs,
                endReason
            )
        }

        playbackSessionActive = false
        playbackSessionStartMs = 0
        playbackSessionStationName = "none"
        playbackSessionSource = "none"
    }

    /**
     * Null, empty or whitespace-only input becomes "none"; anything else is trimmed, so " home "
     * becomes "home".
     */
    private fun sanitizeAnalyticsSource(source: String?): String {
        if (source.isNullOrBlank()) {
            return "none"
        }
        return source.trim()
    }

    /**
     * Builds the notification but does not post it. Callers pass it to startForeground or notify
     * under the same id, so one entry is replaced in place. On O and later the channel is created
     * on every call.
     */
    private fun getANotificationToBeDisplayed(stationTitle: String?): Notification {
        // Notification channels do not exist below O, so the id is not used there.
        val CHANNEL_ID: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel() else ""
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.monochrome_notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(stationTitle)

        val showSplashIntent = Intent(this, SplashScreenActivity::class.java).apply {
            action = "com.obvevia.android.action.SHOW_SPLASH_FROM_NOTIFICATION"
        }

        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
                .apply {
                    addParentStack(SplashScreenActivity::class.java)
                    addNextIntent(showSplashIntent)
                }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse and refresh the same
        // pending intent.
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        return notificationBuilder.build()
    }

    private fun dismissNotification() {
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(RADIO_PLAYER_PLAYING_NOTIFICATION_ID)
    }

    /**
     * Creating a channel whose id already exists does not add a second one, so calling this for
     * every notification can be repeated. The app name doubles as the channel id.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId: String = getString(R.string.app_name)
        val channelName = "ObveVia Playing Service"
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(notificationChannel)

        return channelId
    }

    /**
     * Only TV devices get a session. Elsewhere mediaSession stays null, and the start and stop
     * helpers do nothing.
     */
    private fun initMediaSession() {
        if (isTvDevice()) {
            mediaSession = MediaSession(this.applicationContext, getString(R.string.app_name))
            Logger.e("===== init MediaSession")
        }
    }

    /**
     * Called on each playback start: it registers the callback again, marks the session active and
     * publishes the current title, with stop as the only advertised action.
     */
    private fun startMediaSession() {
        val mMediaSession = mediaSession

        if (isTvDevice() && mMediaSession != null) {
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
            mMediaSession.setCallback(
                    object : MediaSession.Callback() {
                        override fun onPlay() {
                            super.onPlay()
                            // Play rebuilds the player for the current station directly, without
                            // going through onStartCommand.
                            startPlayback()
                        }

                        override fun onStop() {
                            super.onStop()
                            executeStopCommand()
                        }
                    })
            mMediaSession.isActive = true

            // update metadata
            val metadataBuilder = MediaMetadata.Builder()
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, currentStationStream?.title)
            mMediaSession.setMetadata(metadataBuilder.build())
            val playBackStateBuilder = PlaybackState.Builder()
            mMediaSession.setPlaybackState(
                    playBackStateBuilder.setActions(PlaybackState.ACTION_STOP).build()
            )
            Logger.e("===== start MediaSession")
        }
    }

    /**
     * Deactivates and releases the session, then clears the field.
     */
    private fun stopMediaSession() {
        val mMediaSession = mediaSession
        if (isTvDevice() && mMediaSession != null) {
            Logger.e("===== stop MediaSession")
            mMediaSession.isActive = false
            mMediaSession.release()
            mediaSession = null
        }
    }

    private fun isTvDevice(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /**
     * Called by the system when a time-limited foreground service type runs out; stopPlayback also
     * stops the service.
     */
    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        Logger.e("=== onTimeout called: $startId, $fgsType")
        // we have to stop the service
        stopPlayback()
    }

    /**
     * These names form the intent and broadcast contract shared with other components.
     */
    companion object {
        const val EXTRA_STATION_NAME_TO_BE_PLAYED = "com.obvevia.android.sdk.intent.EXTRA_STATION_NAME_TO_BE_PLAYED"

        const val EXTRA_STATION_URL_TO_BE_PLAYED = "com.obvevia.android.sdk.intent.EXTRA_STATION_URL_TO_BE_PLAYED"

        const val EXTRA_STATION_TO_BE_PLAYED_CONFIG = "com.obvevia.android.sdk.intent.EXTRA_STATION_TO_BE_PLAYED_CONFIG"

        const val EXTRA_ANALYTICS_SOURCE = "com.obvevia.android.sdk.intent.EXTRA_ANALYTICS_SOURCE"

        const val EXTRA_PLAYER_STOPPED_MESSAGE = "com.obvevia.android.sdk.intent.EXTRA_PLAYER_STOPPED_MESSAGE"

        @JvmField
        var ACTION_START_PLAYER = "com.obvevia.android.sdk.intent.ACTION_START_PLAYER"

        @JvmField
        var ACTION_STOP_PLAYER = "com.obvevia.android.sdk.intent.ACTION_STOP_PLAYER"

        @JvmField
        var ACTION_PLAYER_IS_TUNING = "com.obvevia.android.sdk.intent.ACTION_PLAYER_IS_TUNING"

        @JvmField
        var ACTION_PLAYER_IS_PLAYING = "com.obvevia.android.sdk.intent.ACTION_PLAYER_IS_PLAYING"

        @JvmField
        var ACTION_PLAYER_IS_STOPPED = "com.obvevia.android.sdk.intent.ACTION_PLAYER_IS_STOPPED"

        /**
         * Used by startForeground, notify and cancel alike, so all three act on one notification.
         */
        @JvmField
        var RADIO_PLAYER_PLAYING_NOTIFICATION_ID = 207

        /**
         * Static, so other components can read the current station; only this class can write it.
         */
        var currentStationStream: StationStreamTO? = null
            @JvmStatic get
            private set

        /**
         * Holds the last broadcast action, or null before a new player has reported a state.
         */
        var currentActionState: String? = null
            @JvmStatic get
            private set

        /**
         * Maps the four player states to three broadcast actions: IDLE and ENDED both count as
         * stopped.
         */
        private fun getIntentActionPlayerForCurrentState(playbackState: Int): String? {
            return when (playbackState) {
                Player.STATE_IDLE, Player.STATE_ENDED -> ACTION_PLAYER_IS_STOPPED
                Player.STATE_BUFFERING -> ACTION_PLAYER_IS_TUNING
                Player.STATE_READY -> ACTION_PLAYER_IS_PLAYING
                else -> null
            }
        }
    }
}

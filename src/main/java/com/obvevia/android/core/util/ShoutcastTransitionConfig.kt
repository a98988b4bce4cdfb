/*
 * Keeps two runtime feature flags fed by Remote Config and builds the proxy endpoint URLs.
 * initializeRemoteConfigRuntimeSwitch creates one client and reads both keys at three points:
 * after the defaults load, after fetchAndActivate, and after each real-time update that touches
 * either key. Each raw string passes through resolveBooleanFlag into an AtomicBoolean, and any
 * client or callback error resets both flags to their defaults. Callers read the flags through the
 * getters, through the shared migrated-call switch, or through registered visibility listeners,
 * which hear only actual changes. The proxy URL getters join the resolved base URL with fixed
 * paths.
 */
package com.obvevia.android.core.util

import com.obvevia.android.core.R
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object ShoutcastTransitionConfig {
    /**
     * These labels appear only in log text: a true direct-API flag is reported as legacy_direct
     * and a false one as obvevia_proxy.
     */
    private const val MODE_LEGACY_DIRECT = "legacy_direct"
    private const val MODE_OBVEVIA_PROXY = "obvevia_proxy"

    /**
     * These are the keys read from the Remote Config client. The default next to each key is also
     * what every failure path restores.
     */
    const val USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY = "useShoutcastDirectApi"
    const val USE_SHOUTCAST_DIRECT_API_DEFAULT = true
    const val SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY = "showRandomShoutcastSearch"
    const val SHOW_RANDOM_SHOUTCAST_SEARCH_DEFAULT = false

    const val OBVEVIA_API_BASE_URL_DEBUG =
        "https://staging.api-gateway.example"
    const val OBVEVIA_API_BASE_URL_PROD =
        "https://api-gateway.example"
    /**
     * getObveViaApiBaseUrl checks this system property first, so setting it redirects every proxy
     * URL built below.
     */
    private const val OBVEVIA_API_BASE_URL_PROPERTY = "obvevia.shoutcastProxyBaseUrl"

    const val GENRE_PRIMARY_PROXY_PATH = "/shoutcast/v1/genre/primary"
    const val RANDOM_STATIONS_PROXY_PATH = "/shoutcast/v1/station/randomstations"
    const val NOW_PLAYING_PROXY_PATH = "/shoutcast/v1/station/nowplaying"

    const val LEGACY_STATION_SEARCH_PROXY_PATH = "/shoutcast/v1/legacy/stationsearch"
    const val LEGACY_GENRE_SEARCH_PROXY_PATH = "/shoutcast/v1/legacy/genresearch"
    const val TUNE_IN_STATION_PLS_PROXY_PATH = "/shoutcast/v1/sbin/tunein-station.pls"

    /**
     * This is set under remoteConfigInitLock before the client is created, so initialization runs
     * once even when creation throws. Only the two test hooks clear it.
     */
    @Volatile
    private var remoteConfigInitialized = false

    /**
     * When this is set, the client it returns is used instead of the Firebase client.
     */
    @Volatile
    private var remoteConfigClientFactoryForTests: (() -> TransitionRemoteConfigClient?)? = null

    /**
     * Both flags are atomic, so Remote Config callbacks and readers on any thread see whole values
     * without taking remoteConfigInitLock.
     */
    private val useShoutcastDirectApiState = AtomicBoolean(USE_SHOUTCAST_DIRECT_API_DEFAULT)
    private val showRandomShoutcastSearchState =
        AtomicBoolean(SHOW_RANDOM_SHOUTCAST_SEARCH_DEFAULT)
    private val remoteConfigInitLock = Any()
    /**
     * The switch gets a lambda that reads the direct-API flag on each call and negates it, so it
     * holds no copy of the flag that could go stale.
     */
    private val unifiedMigratedCallSwitch = ShoutcastMigratedCallSwitch {
        !useShoutcastDirectApiState.get()
    }
    /**
     * setShowRandomShoutcastSearch notifies these listeners, and resetRemoteConfigRuntimeForTests
     * clears them.
     */
    private val randomSearchVisibilityListeners = FlagListenerManager<Boolean>()

    /**
     * This swallows any exception thrown by Logger.w, so a logging failure cannot interrupt a
     * fallback that is already under way.
     */
    private fun safeLogWarn(message: String) {
        runCatching { Logger.w(message) }
    }

    @JvmStatic
    fun initializeRemoteConfigRuntimeSwitch() {
        // The check-and-set runs under the lock so concurrent callers create at most one client.
        // The early return exits the whole function and skips all callback registration.
        val initializedClient: TransitionRemoteConfigClient? = synchronized(remoteConfigInitLock) {
            if (remoteConfigInitialized) {
                return
            }
            remoteConfigInitialized = true
            createRemoteConfigClientOrNull()
        }

        // Null comes only from a creation exception. In that case both flags are forced to their
        // defaults: direct API on and random search hidden.
        if (initializedClient == null) {
            setFlagsToDefaults(reason = "remote_config_unavailable")
            safeLogWarn(
                "REMOTE switch using fallback mode=$MODE_LEGACY_DIRECT. " +
                    "Remote Config client is unavailable."
            )
            return
        }

        // Three independent asynchronous paths follow. On success each reads both keys, and on
        // error each resets both flags, so whichever callback finishes last decides the stored
        // values.
        initializedClient.setDefaults(R.xml.firebase_remote_config_defaults) { error ->
            if (error != null) {
                setFlagsToDefaults(reason = "set_defaults_failed")
                safeLogWarn(
                    "REMOTE: Remote Config defaults failed. Falling back to mode=$MODE_LEGACY_DIRECT. " +
                        "error=${error.message}"
                )
            } else {
                updateSwitchFromRawValue(
                    rawValue = initializedClient.getString(USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY),
                    reason = "defaults_loaded"
                )
                updateShowRandomShoutcastSearchFromRawValue(
                    rawValue = initializedClient.getString(SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY),
                    reason = "defaults_loaded"
                )
            }
        }

        // Only the error is checked here; the success argument is not consulted, so a completed
        // fetch is read even when it activated nothing new.
        initializedClient.fetchAndActivate { success, error ->
            if (error != null) {
                setFlagsToDefaults(reason = "fetch_and_activate_failed")
                safeLogWarn(
                    "REMOTE:  fetchAndActivate failed. Falling back to mode=$MODE_LEGACY_DIRECT. " +
                        "error=${error.message}"
                )
            } else {
                updateSwitchFromRawValue(
                    rawValue = initializedClient.getString(USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY),
                    reason = "fetch_and_activate_complete"
                )
                updateShowRandomShoutcastSearchFromRawValue(
                    rawValue = initializedClient.getString(SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY),
                    reason = "fetch_and_activate_complete"
                )
            }
        }

        // An update is activated only when it names one of the two keys, so changes to unrelated
        // keys trigger no activate call.
        initializedClient.addOnConfigUpdateListener(
            onUpdate = { updatedKeys ->
                val isSwitchUpdated = updatedKeys.contains(USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY)
                val isRandomSearchUpdated =
                    updatedKeys.contains(SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY)
                if (!isSwitchUpdated && !isRandomSearchUpdated) {
                    return@addOnConfigUpdateListener
                }

                initializedClient.activate { success, error ->
                    if (error != null) {
                        setFlagsToDefaults(reason = "listener_activate_failed")
                        safeLogWarn(
                            "REMOTE: listener activate failed. Falling back to mode=$MODE_LEGACY_DIRECT. " +
                                "error=${error.message}"
                        )
                    } else {
                        updateSwitchFromRawValue(
                            rawValue = initializedClient.getString(USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY),
                            reason = "listener_update_activated"
                        )
                        updateShowRandomShoutcastSearchFromRawValue(
                            rawValue = initializedClient.getString(SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY),
                            reason = "listener_update_activated"
                        )
                    }
                }
            },
            onError = { error ->
                setFlagsToDefaults(reason = "listener_error")
                safeLogWarn(
                    "REMOTE: listener error. Falling back to mode=$MODE_LEGACY_DIRECT. " +
                        "error=${error.message}"
                )
            }
        )
    }


    @JvmStatic
    fun useShoutcastDirectApi(): Boolean = useShoutcastDirectApiState.get()

    @JvmStatic
    fun showRandomShoutcastSearch(): Boolean = showRandomShoutcastSearchState.get()

    /**
     * The returned id is what unregisterShowRandomShoutcastSearchListener expects. The manager is
     * also given a provider of the current flag value.
     */
    @JvmStatic
    fun registerShowRandomShoutcastSearchListener(
        listener: (Boolean) -> Unit
    ): Int {
        return randomSearchVisibilityListeners.register(
            currentValueProvider = { showRandomShoutcastSearchState.get() },
            listener = listener
        )
    }

    @JvmStatic
    fun unregisterShowRandomShoutcastSearchListener(listenerId: Int) {
        randomSearchVisibilityListeners.unregister(listenerId)
    }

    /**
     * This gives the same result as useObveViaProxyForMigratedCalls, because both delegate to the
     * shared switch object.
     */
    @JvmStatic
    fun useObveViaApi(): Boolean = useObveViaProxyForMigratedCalls()

    @JvmStatic
    fun useObveViaProxyForMigratedCalls(): Boolean {
        return unifiedMigratedCallSwitch.useObveViaProxyForMigratedCalls()
    }

    @JvmStatic
    fun migratedCallSwitch(): ShoutcastMigratedCallSwitch = unifiedMigratedCallSwitch

    @JvmStatic
    fun getObveViaApiBaseUrl(): String {
        // A set obvevia.shoutcastProxyBaseUrl property wins. Otherwise the argument is fixed at
        // false, so this returns the production base URL.
        return System.getProperty(OBVEVIA_API_BASE_URL_PROPERTY)
            ?: resolveObveViaApiBaseUrl(isDebugBuild = false)
    }

    @JvmStatic
    fun getGenrePrimaryProxyUrl(): String {
        return buildProxyUrl(GENRE_PRIMARY_PROXY_PATH)
    }

    @JvmStatic
    fun getRandomStationsProxyUrl(): String {
        return buildProxyUrl(RANDOM_STATIONS_PROXY_PATH)
    }

    @JvmStatic
    fun getNowPlayingProxyUrl(): String {
        return buildProxyUrl(NOW_PLAYING_PROXY_PATH)
    }

    @JvmStatic
    fun getLegacyStationSearchProxyUrl(): String {
        return buildProxyUrl(LEGACY_STATION_SEARCH_PROXY_PATH)
    }

    @JvmStatic
    fun getLegacyGenreSearchProxyUrl(): String {
        return buildProxyUrl(LEGACY_GENRE_SEARCH_PROXY_PATH)
    }

    @JvmStatic
    fun getTuneInStationPlsProxyUrl(): String {
        return buildProxyUrl(TUNE_IN_STATION_PLS_PROXY_PATH)
    }

    /**
     * Test-only hook to inject a fake Remote Config client.
     * Production code should leave this null so the Firebase client is used.
     */
    internal fun setRemoteConfigClientFactoryForTests(
        factory: (() -> TransitionRemoteConfigClient?)?
    ) {
        synchronized(remoteConfigInitLock) {
            remoteConfigClientFactoryForTests = factory
            // Clearing the flag lets the next initializeRemoteConfigRuntimeSwitch call build its
            // client from the new factory.
            remoteConfigInitialized = false
        }
    }

    /**
     * Test-only hook to reset runtime switch state between test cases.
     */
    internal fun resetRemoteConfigRuntimeForTests() {
        synchronized(remoteConfigInitLock) {
            remoteConfigInitialized = false
            remoteConfigClientFactoryForTests = null
        }
        // Listeners are cleared before the flags reset, so the reset notifies no listener left
        // over from a previous test.
        randomSearchVisibilityListeners.clear()
        setFlagsToDefaults(reason = "test_reset")
    }

    internal fun resolveObveViaApiBaseUrl(isDebugBuild: Boolean): String {
        return if (isDebugBuild) {
            OBVEVIA_API_BASE_URL_DEBUG
        } else {
            OBVEVIA_API_BASE_URL_PROD
        }
    }

    private fun createRemoteConfigClientOrNull(): TransitionRemoteConfigClient? {
        return try {
            // A factory that returns null falls through to the Firebase client. Only an exception
            // produces null here, which sends initialization down the default path.
            remoteConfigClientFactoryForTests?.invoke() ?: FirebaseTransitionRemoteConfigClient()
        } catch (error: Exception) {
            safeLogWarn("REMOTE: Remote Config client creation failed: ${error.message}")
            null
        }
    }

    /**
     * This logs the raw and resolved values on every call, even when nothing changed.
     * setUseShoutcastDirectApi then logs a second time, but only on an actual change.
     */
    private fun updateSwitchFromRawValue(rawValue: String?, reason: String) {
        val previousValue = useShoutcastDirectApiState.get()
        val resolvedValue = resolveUseShoutcastDirectApi(rawValue)
        val changed = previousValue != resolvedValue
        safeLogDebug(
            "REMOTE: remote config consumed: " +
                "key=$USE_SHOUTCAST_DIRECT_API_REMOTE_CONFIG_KEY " +
                "raw=${if (rawValue.isNullOrEmpty()) "<empty>" else rawValue} " +
                "resolvedMode=${modeLabel(resolvedValue)} " +
                "previousMode=${modeLabel(previousValue)} " +
                "changed=$changed reason=$reason"
        )
        setUseShoutcastDirectApi(
            useShoutcastDirectApi = resolvedValue,
            reason = reason
        )
    }

    private fun setSwitchToDefault(reason: String) {
        setUseShoutcastDirectApi(
            useShoutcastDirectApi = USE_SHOUTCAST_DIRECT_API_DEFAULT,
            reason = reason
        )
    }

    private fun setShowRandomShoutcastSearchToDefault(reason: String) {
        setShowRandomShoutcastSearch(
            showRandomShoutcastSearch = SHOW_RANDOM_SHOUTCAST_SEARCH_DEFAULT,
            reason = reason
        )
    }

    /**
     * Every failure path and the test reset use this. The direct-API flag is reset first, so by
     * the time visibility listeners fire, that flag is already back at its default.
     */
    private fun setFlagsToDefaults(reason: String) {
        setSwitchToDefault(reason = reason)
        setShowRandomShoutcastSearchToDefault(reason = reason)
    }

    private fun setUseShoutcastDirectApi(
        useShoutcastDirectApi: Boolean,
        reason: String
    ) {
        // getAndSet swaps the value atomically, so of two racing writers only one sees the change
        // and logs it. Unlike the visibility flag, this flag has no listeners.
        val previous = useShoutcastDirectApiState.getAndSet(useShoutcastDirectApi)
        if (previous == useShoutcastDirectApi) {
            return
        }
        safeLogDebug(
            "REMOTE: switch updated: mode=${modeLabel(useShoutcastDirectApi)} reason=$reason"
        )
    }

    private fun setShowRandomShoutcastSearch(
        showRandomShoutcastSearch: Boolean,
        reason: String
    ) {
        val previous = showRandomShoutcastSearchState.getAndSet(showRandomShoutcastSearch)
        if (previous == showRandomShoutcastSearch) {
            return
        }
        safeLogDebug(
            "REMOTE: random search visibility updated: " +
                "visible=$showRandomShoutcastSearch reason=$reason"
        )
        // Listeners hear only real changes, because writing the value already stored returns early
        // above.
        randomSearchVisibilityListeners.notify(showRandomShoutcastSearch)
    }

    private fun resolveUseShoutcastDirectApi(rawValue: String?): Boolean {
        return resolveBooleanFlag(
            rawValue = rawValue,
            defaultValue = USE_SHOUTCAST_DIRECT_API_DEFAULT
        )
    }

    /**
     * The flow matches updateSwitchFromRawValue, except that a changed value reaches the
     * visibility listeners through setShowRandomShoutcastSearch.
     */
    private fun updateShowRandomShoutcastSearchFromRawValue(rawValue: String?, reason: String) {
        val previousValue = showRandomShoutcastSearchState.get()
        val resolvedValue = resolveShowRandomShoutcastSearch(rawValue)
        val changed = previousValue != resolvedValue
        safeLogDebug(
            "REMOTE: remote config consumed: " +
                "key=$SHOW_RANDOM_SHOUTCAST_SEARCH_REMOTE_CONFIG_KEY " +
                "raw=${if (rawValue.isNullOrEmpty()) "<empty>" else rawValue} " +
                "resolvedVisible=$resolvedValue " +
                "previousVisible=$previousValue " +
                "changed=$changed reason=$reason"
        )
        setShowRandomShoutcastSearch(
            showRandomShoutcastSearch = resolvedValue,
            reason = reason
        )
    }

    private fun resolveShowRandomShoutcastSearch(rawValue: String?): Boolean {
        return resolveBooleanFlag(
            rawValue = rawValue,
            defaultValue = SHOW_RANDOM_SHOUTCAST_SEARCH_DEFAULT
        )
    }

    /**
     * The value is trimmed and lowercased with Locale.US, so " TRUE " gives true whatever the
     * device locale. Null, empty, or any other text, such as "yes" or "1", yields the given
     * default.
     */
    private fun resolveBooleanFlag(rawValue: String?, defaultValue: Boolean): Boolean {
        return when (rawValue?.trim()?.lowercase(Locale.US)) {
            "true" -> true
            "false" -> false
            else -> defaultValue
        }
    }

    private fun modeLabel(useShoutcastDirectApi: Boolean): String {
        return if (useShoutcastDirectApi) MODE_LEGACY_DIRECT else MODE_OBVEVIA_PROXY
    }

    /**
     * Trailing slashes are stripped from the base before the path is appended. Every path starts
     * with '/', so a base ending in '/' still yields a single slash.
     */
    private fun buildProxyUrl(path: String): String {
        val baseUrl = getObveViaApiBaseUrl().trimEnd('/')
        return "$baseUrl$path"
    }
}

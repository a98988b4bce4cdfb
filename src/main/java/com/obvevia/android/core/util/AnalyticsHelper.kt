/*
 * Builds and sends Firebase Analytics events for screens, UI actions, search, playback, favorites,
 * alarms, settings changes and manual station entry. Each public log method starts from
 * baseParams, which creates a new Bundle carrying the app variant, then adds fields that are
 * mostly cleaned by safeString, and hands the bundle to logEvent. logEvent catches and logs any
 * failure, so analytics errors never reach callers. Station URLs are never logged; they are
 * reduced to an endpoint category by classifyStationEndpoint, extractHost, isIpAddress and
 * isDomain. setupAppContext sets user properties on its own, and no call order is enforced between
 * it and the log methods.
 */
package com.obvevia.android.core.util

import android.content.Context
import android.net.InetAddresses
import android.os.Build
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.obvevia.android.core.inf.Constants
import com.obvevia.android.core.inf.RbConstants
import com.obvevia.android.core.to.SettingsTO
import com.obvevia.android.core.version.VersionType

import java.net.Inet6Address
import java.net.InetAddress
import java.net.URI
import java.util.Locale
import kotlin.math.max

object AnalyticsHelper {
	/**
	 * Event names passed to FirebaseAnalytics.logEvent; each public log method uses exactly one of
	 * them.
	 */
	private const val EVENT_SCREEN_OPENED = "screen_opened"
	private const val EVENT_UI_ACTION = "ui_action"
	private const val EVENT_MENU_CLICK = "menu_click"
	private const val EVENT_SEARCH_SUBMIT = "search_submit"
	private const val EVENT_SEARCH_RESULTS = "search_results_loaded"
	private const val EVENT_SEARCH_RESULT_SELECT = "search_result_select"
	private const val EVENT_STREAM_OPTIONS = "stream_options_presented"
	private const val EVENT_STREAM_OPTION_SELECTED = "stream_option_selected"
	private const val EVENT_PLAYBACK_REQUEST = "playback_start_requested"
	private const val EVENT_PLAYBACK_STATE = "playback_state_changed"
	private const val EVENT_PLAYBACK_SESSION_STARTED = "playback_session_started"
	private const val EVENT_PLAYBACK_SESSION_ENDED = "playback_session_ended"
	private const val EVENT_FAVORITE_MUTATION = "favorite_mutation"
	private const val EVENT_ALARM_SET = "alarm_set"
	private const val EVENT_SETTINGS_CHANGED = "settings_changed"
	private const val EVENT_MANUAL_STATION_SUBMIT = "manual_station_submit"
	private const val EVENT_MANUAL_STATION_LOOKUP = "manual_station_lookup_result"
	private const val EVENT_MANUAL_STATION_COMPLETED = "manual_station_completed"

	/**
	 * The three possible values of the station_endpoint_type parameter; classifyStationEndpoint
	 * returns one of them for every input, including null.
	 */
	private const val STATION_ENDPOINT_IP = ""
	private const val STATION_ENDPOINT_DOMAIN = "domain"
	private const val STATION_ENDPOINT_UNKNOWN = "unknown"

	/**
	 * Consulted only on the pre-Android-Q path of isIpAddress, after the numeric-address API is
	 * ruled out.
	 */
	private val IPV4_REGEX = Regex(
		""
	)
	/**
	 * Matched against each dot-separated label in isDomain, ignoring case.
	 */
	private val DOMAIN_LABEL_REGEX = Regex(
		"",
		RegexOption.IGNORE_CASE
	)

	/**
	 * Screen names longer than 36 characters are cut to 36, and a null screen is logged as "none".
	 */
	@JvmStatic
	fun logScreenOpened(context: Context, app: RBApplication, screen: String?) {
		val params = baseParams(app)
		params.putString("screen", safeString(screen, 36))
		logEvent(context, EVENT_SCREEN_OPENED, params)
	}

	@JvmStatic
	@JvmOverloads
	fun logUiAction(
        context: Context,
        app: RBApplication,
        screen: String?,
        action: String?,
        target: String? = null,
        valueInt: Long? = null
    ) {
		val params = baseParams(app)
		params.putString("screen", safeString(screen, 36))
		params.putString("action", safeString(action, 36))
		params.putString("target", safeString(target, 48))
		if (valueInt != null) {
			params.putLong("value_int", valueInt)
		}
		logEvent(context, EVENT_UI_ACTION, params)
	}

	/**
	 * Sets user properties, which stay attached to later events, unlike the per-event app_variant
	 * that baseParams adds. Any exception from Firebase is logged and swallowed.
	 */
	@JvmStatic
	fun setupAppContext(context: Context, versionType: VersionType?, versionName: String?, packageName: String?) {
		try {
			val analytics = FirebaseAnalytics.getInstance(context)
			analytics.setUserProperty("app_variant", toVariant(versionType))
			analytics.setUserProperty("app_version_name", safeString(versionName, 36))
			analytics.setUserProperty("app_package", safeString(packageName, 36))
		} catch (e: Exception) {
			Logger.e("Analytics setup failed: ${e.message}")
		}
	}

	@JvmStatic
	fun logMenuClick(context: Context, app: RBApplication, menuItemId: Int, sourceScreen: String?) {
		val params = baseParams(app)
		// Logs the resource entry name instead of the raw integer id, so the value stays readable
		// across builds.
		params.putString("menu_item", getResourceEntryName(context, menuItemId))
		params.putString("source_screen", safeString(sourceScreen, 36))
		logEvent(context, EVENT_MENU_CLICK, params)
	}

	@JvmStatic
	fun logSearchSubmit(
		context: Context,
		app: RBApplication,
		provider: String?,
		searchType: String?,
		query: String?
	) {
		val params = baseParams(app)
		params.putString("provider", safeString(provider, 24))
		params.putString("search_type", safeString(searchType, 24))
		params.putString("query", safeString(query, 90))
		// Measured on the raw query, before trimming and truncation, so a 120-character query logs
		// query_len 120 while query holds only its first 90 characters. A null query gives 0.
		params.putLong("query_len", query?.length?.toLong() ?: 0L)
		addSearchFilterParams(params, app.settings)
		logEvent(context, EVENT_SEARCH_SUBMIT, params)
	}

	@JvmStatic
	fun logSearchResultsLoaded(
		context: Context,
		app: RBApplication,
		provider: String?,
		searchType: String?,
		page: Int,
		resultCount: Int,
		action: String?,
		durationMs: Long,
		success: Boolean,
		errorReason: String?
	) {
		val params = baseParams(app)
		params.putString("provider", safeString(provider, 24))
		params.putString("search_type", safeString(searchType, 24))
		params.putLong("page", page.toLong())
		params.putLong("result_count", resultCount.toLong())
		params.putString("action", safeString(action, 24))
		// Negative durations, for example -5, are clamped to 0 so that clock skew never produces
		// negative values.
		params.putLong("duration_ms", max(0L, durationMs))
		// Booleans are sent as 1 or 0 longs, and the other methods follow the same pattern.
		params.putLong("success", if (success) 1L else 0L)
		params.putString("error_reason", safeString(errorReason, 36))
		addSearchFilterParams(params, app.settings)
		logEvent(context, EVENT_SEARCH_RESULTS, params)
	}

	/**
	 * page and position are logged as given, with no check on their range.
	 */
	@JvmStatic
	fun logSearchResultSelect(
		context: Context,
		app: RBApplication,
		provider: String?,
		searchType: String?,
		page: Int,
		position: Int,
		itemName: String?
	) {
		val params = baseParams(app)
		params.putString("provider", safeString(provider, 24))
		params.putString("search_type", safeString(searchType, 24))
		params.putLong("page", page.toLong())
		params.putLong("position", position.toLong())
		params.putString("item_name", safeString(itemName, 90))
		logEvent(context, EVENT_SEARCH_RESULT_SELECT, params)
	}

	@JvmStatic
	fun logStreamOptionsPresented(
		context: Context,
		app: RBApplication,
		provider: String?,
		searchType: String?,
		optionsCount: Int
	) {
		val params = baseParams(app)
		params.putString("provider", safeString(provider, 24))
		params.putString("search_type", safeString(searchType, 24))
		params.putLong("options_count", optionsCount.toLong())
		logEvent(context, EVENT_STREAM_OPTIONS, params)
	}

	@JvmStatic
	fun logStreamOptionSelected(
		context: Context,
		app: RBApplication,
		provider: String?,
		searchType: String?,
		selectedIndex: Int
	) {
		val params = baseParams(app)
		params.putString("provider", safeString(provider, 24))
		params.putString("search_type", safeString(searchType, 24))
		params.putLong("selected_index", selectedIndex.toLong())
		logEvent(context, EVENT_STREAM_OPTION_SELECTED, params)
	}

	@JvmStatic
	@JvmOverloads
	fun logPlaybackRequested(
		context: Context,
		app: RBApplication,
		source: String?,
		stationName: String?,
		stationUrl: String? = null
	) {
		val params = baseParams(app)
		params.putString("source", safeString(source, 24))
		params.putString("station_name", safeString(stationName, 90))
		// Only the category of stationUrl is recorded; a null or blank URL yields "unknown".
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		logEvent(context, EVENT_PLAYBACK_REQUEST, params)
	}

	@JvmStatic
	fun logPlaybackSessionStarted(
		context: Context,
		app: RBApplication,
		source: String?,
		stationName: String?
	) {
		val params = baseParams(app)
		params.putString("source", safeString(source, 24))
		params.putString("station_name", safeString(stationName, 90))
		logEvent(context, EVENT_PLAYBACK_SESSION_STARTED, params)
	}

	@JvmStatic
	fun logPlaybackSessionEnded(
		context: Context,
		app: RBApplication,
		source: String?,
		stationName: String?,
		durationMs: Long,
		endReason: String?
	) {
		val params = baseParams(app)
		params.putString("source", safeString(source, 24))
		params.putString("station_name", safeString(stationName, 90))
		// Clamped like the search duration: a negative session length is logged as 0.
		params.putLong("duration_ms", max(0L, durationMs))
		params.putString("end_reason", safeString(endReason, 24))
		logEvent(context, EVENT_PLAYBACK_SESSION_ENDED, params)
	}

	@JvmStatic
	fun logPlaybackStateChanged(context: Context, app: RBApplication, source: String?, state: String?) {
		val params = baseParams(app)
		params.putString("source", safeString(source, 24))
		params.putString("state", safeString(state, 24))
		logEvent(context, EVENT_PLAYBACK_STATE, params)
	}

	/**
	 * action is non-null here, but it still goes through safeString, so an empty action is logged
	 * as "none".
	 */
	@JvmStatic
	@JvmOverloads
	fun logFavoriteMutation(
		context: Context,
		app: RBApplication,
		action: String,
		stationName: String?,
		stationUrl: String?,
		source: String? = null
	) {
		val params = baseParams(app)
		params.putString("action", safeString(action, 36))
		params.putString("source", safeString(source, 24))
		params.putString("station_name", safeString(stationName, 90))
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		logEvent(context, EVENT_FAVORITE_MUTATION, params)
	}

	@JvmStatic
	fun logAlarmSet(
		context: Context,
		app: RBApplication,
		source: String?,
		stationName: String?,
		stationUrl: String?,
		hour: Int,
		minute: Int
	) {
		val params = baseParams(app)
		params.putString("source", safeString(source, 24))
		params.putString("station_name", safeString(stationName, 90))
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		// hour and minute are logged as given, without range checks.
		params.putLong("alarm_hour", hour.toLong())
		params.putLong("alarm_minute", minute.toLong())
		logEvent(context, EVENT_ALARM_SET, params)
	}

	@JvmStatic
	fun logSettingsChanged(
		context: Context,
		app: RBApplication,
		changedKeys: ArrayList<String>?
	) {
		val params = baseParams(app)
		// Counts every key, while changed_keys is cut to 100 characters, so the count can be
		// larger than the number of names that survive in the joined string.
		params.putLong("changed_count", changedKeys?.size?.toLong() ?: 0L)
		params.putString("changed_keys", safeString(join(changedKeys), 100))
		addSearchFilterParams(params, app.settings)
		logEvent(context, EVENT_SETTINGS_CHANGED, params)
	}

	@JvmStatic
	fun logManualStationSubmit(
		context: Context,
		app: RBApplication,
		stationNameInput: String?,
		urlInput: String?
	) {
		val params = baseParams(app)
		// Trimming first means a whitespace-only name becomes empty: station_name is "none",
		// station_name_present is 0 and station_name_len is 0.
		val stationName = stationNameInput?.trim().orEmpty()
		val stationUrl = urlInput?.trim().orEmpty()
		params.putString("station_name", safeString(stationName, 90))
		params.putLong("station_name_present", if (stationName.isNotEmpty()) 1L else 0L)
		params.putLong("station_name_len", stationName.length.toLong())
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		logEvent(context, EVENT_MANUAL_STATION_SUBMIT, params)
	}

	/**
	 * stationUrl defaults to null, which is classified as "unknown" for Java callers using the
	 * shorter overload.
	 */
	@JvmStatic
	@JvmOverloads
	fun logManualStationLookupResult(
		context: Context,
		app: RBApplication,
		success: Boolean,
		result: String?,
		durationMs: Long,
		optionsCount: Int,
		stationUrl: String? = null
	) {
		val params = baseParams(app)
		params.putLong("success", if (success) 1L else 0L)
		params.putString("result", safeString(result, 36))
		params.putLong("duration_ms", max(0L, durationMs))
		params.putLong("options_count", optionsCount.toLong())
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		logEvent(context, EVENT_MANUAL_STATION_LOOKUP, params)
	}

	@JvmStatic
	fun logManualStationCompleted(
		context: Context,
		app: RBApplication,
		stationName: String?,
		stationUrl: String?
	) {
		val params = baseParams(app)
		params.putString("station_name", safeString(stationName, 90))
		params.putString("station_endpoint_type", classifyStationEndpoint(stationUrl))
		logEvent(context, EVENT_MANUAL_STATION_COMPLETED, params)
	}

	@JvmStatic
	fun getSearchTypeName(searchType: Int): String {
		// Any unrecognized value falls back to "random", so it cannot be told apart from
		// SCSEARCH_RANDOM in the logged data.
		return when (searchType) {
			Constants.SCSEARCH_RANDOM -> "random"
			Constants.SCSEARCH_BY_CONTENT -> "content"
			Constants.SCSEARCH_BY_STATION -> "station"
			Constants.SCSEARCH_BY_GENRE -> "genre"
			else -> "random"
		}
	}

	@JvmStatic
	fun playerStateName(state: Int): String {
		// PLAYER_PREPARING is reported as "tuning", and any unlisted state becomes "unknown".
		return when (state) {
			RbConstants.PLAYER_PLAYING -> "playing"
			RbConstants.PLAYER_PREPARING -> "tuning"
			RbConstants.PLAYER_PAUSED -> "paused"
			RbConstants.PLAYER_STOPPED -> "stopped"
			else -> "unknown"
		}
	}

    /**
     * A null settings object counts as both limits being off. The bitrate and encoding values are
     * sent only while their limit is enabled and are otherwise "none", so stale values of a
     * disabled filter are not reported.
     */
    private fun addSearchFilterParams(params: Bundle, settings: SettingsTO?) {
		val byBitrate = settings?.isLimitedByBitrate == true
		val byEncoding = settings?.isLimitedByEncoding == true
		val bitrate = settings?.maxBitrate
		val encoding = settings?.encoding

		params.putLong("limit_bitrate_on", if (byBitrate) 1L else 0L)
		params.putLong("limit_encoding_on", if (byEncoding) 1L else 0L)
		params.putString("bitrate", if (byBitrate) safeString(bitrate, 16) else "none")
		params.putString("encoding", if (byEncoding) safeString(encoding, 16) else "none")
	}

    /**
     * A new Bundle is made on every call, so parameters from one event never leak into the next.
     */
    private fun baseParams(app: RBApplication): Bundle {
		val params = Bundle()
		val variant = app.versionController.currentVersion.versionType
		params.putString("app_variant", toVariant(variant))
		return params
	}

    /**
     * Any exception from getInstance or logEvent is caught and written to Logger with the event
     * name, so callers never have to guard analytics calls.
     */
    private fun logEvent(
        context: Context,
        eventName: String,
        params: Bundle
    ) {
		try {
			FirebaseAnalytics.getInstance(context).logEvent(eventName, params)
		} catch (e: Exception) {
			Logger.e("Analytics log failed for $eventName: ${e.message}")
		}
	}

    /**
     * Ids of zero or below, and ids whose lookup throws (for example an id that is not in the
     * resources), both give "unknown".
     */
    private fun getResourceEntryName(context: Context, resourceId: Int): String {
		if (resourceId <= 0) {
			return "unknown"
		}
		return try {
			context.resources.getResourceEntryName(resourceId)
		} catch (_: Exception) {
			"unknown"
		}
	}

    /**
     * The else branch covers enum values added later, using the lowercase constant name cut to 24
     * characters. A null type gives "unknown".
     */
    private fun toVariant(type: VersionType?): String {
		return when (type) {
			null -> "unknown"
			VersionType.GP_LITE -> "gp_lite"
			VersionType.GP_PRO -> ""
			VersionType.KINDLE_LITE -> "kindle_lite"
			VersionType.KINDLE_PRO -> "kindle_pro"
			else -> safeString(type.name.lowercase(Locale.ROOT), 24)
		}
	}

    /**
     * The IP check runs first, so a host that would pass both checks is reported as an IP
     * endpoint.
     */
    private fun classifyStationEndpoint(url: String?): String {
		val host = extractHost(url) ?: return STATION_ENDPOINT_UNKNOWN
		return when {
			isIpAddress(host) -> STATION_ENDPOINT_IP
			isDomain(host) -> STATION_ENDPOINT_DOMAIN
			else -> STATION_ENDPOINT_UNKNOWN
		}
	}

    /**
     * Tries java.net.URI first and falls back to manual string slicing when URI throws or gives no
     * host. Returns null when no host can be found.
     */
    private fun extractHost(rawUrl: String?): String? {
		if (rawUrl.isNullOrBlank()) {
			return null
		}
		val candidate = rawUrl.trim()
		if (candidate.isEmpty()) {
			return null
		}
		// URI reports no host for a bare "host:8000/stream", so a scheme is added whenever "://"
		// is missing.
		val parsed = if (candidate.contains("://")) candidate else "http://$candidate"
		try {
			val host = URI(parsed).host
			if (!host.isNullOrBlank()) {
				return host.trim().trimStart(*charArrayOf()).trimEnd(*charArrayOf())
			}
		} catch (_: Exception) {
			// fallback for malformed URL-like values
		}
		// Fallback: removes the scheme, cuts at the first path, query or fragment delimiter, and
		// then keeps only the text after the '@' of any user-info.
		val withoutScheme = candidate.substringAfter("://", candidate)
		val authority = withoutScheme
			.substringBefore('/')
			.substringBefore('?')
			.substringBefore('#')
			.substringAfter('@')

		// For a bracketed IPv6 literal, the text between the brackets is returned, so its colons
		// are not mistaken for a port separator. "[]" gives closing index 1 and is skipped.
		if (authority.startsWith("[")) {
			val closing = authority.indexOf(']')
			if (closing > 1) {
				return authority.substring(1, closing)
			}
		}

		// Drops a ":port" suffix. An authority that starts with ':' becomes empty and yields null.
		val withoutPort = authority.substringBefore(':').trim()
		return withoutPort.ifEmpty { null }
	}

    private fun isIpAddress(host: String): Boolean {
		// Cuts any '%' zone suffix before the address is tested.
		val normalized = host.trim().trimStart(*charArrayOf()).trimEnd(*charArrayOf()).substringBefore('%')
		if (normalized.isEmpty()) {
			return false
		}
		// On Android Q and later, InetAddresses.isNumericAddress decides by parsing alone, without
		// any DNS lookup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return try {
                InetAddresses.isNumericAddress(normalized)
			} catch (_: Throwable) {
				false
			}
		}
		// On older devices, IPv4 is checked by regex first. IPv6 is tried only for strings that
		// pass the candidate filter, because InetAddress.getByName would otherwise resolve an
		// ordinary host name over the network.
		if (IPV4_REGEX.matches(normalized)) {
			return true
		}
		if (!looksLikeIpv6Candidate(normalized)) {
			return false
		}
		return try {
			InetAddress.getByName(normalized) is Inet6Address
		} catch (_: Exception) {
			false
		}
	}

    /**
     * Accepts only strings with at least two colons that are made solely of hex digits, colons and
     * dots. For example, "abc::" passes, while "ab:c" (one colon) and "host::x" (non-hex letters)
     * fail.
     */
    private fun looksLikeIpv6Candidate(host: String): Boolean {
		if (!host.contains(':')) {
			return false
		}
		val colonCount = host.count { it == ':' }
		if (colonCount < 2) {
			return false
		}
		return host.all { it == ':' || it == '.' || it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }
	}

    /**
     * "localhost" is accepted even though it has a single label. Any other host containing ':' is
     * rejected, because that text is IPv6-like rather than a name.
     */
    private fun isDomain(host: String): Boolean {
		if (host.equals("localhost", ignoreCase = true)) {
			return true
		}
		if (host.contains(':')) {
			return false
		}
		val parts = host.trim(*charArrayOf()).split(*charArrayOf())
		// Single-label hosts other than localhost are not counted as domains.
		if (parts.size < 2) {
			return false
		}
		return parts.all { label -> DOMAIN_LABEL_REGEX.matches(label) }
	}

    /**
     * null or "" become "none". Otherwise, CR and LF are turned into spaces, the result is trimmed
     * and then cut to maxLength. For example, " Jazz\nFM " with maxLength 6 becomes "Jazz F". A
     * whitespace-only value trims to an empty string and is returned as "" rather than "none".
     */
    private fun safeString(value: String?, maxLength: Int): String {
		if (value.isNullOrEmpty()) {
			return "none"
		}
		val normalized = value.replace('\n', ' ').replace('\r', ' ').trim()
		return if (normalized.length <= maxLength) {
			normalized
		} else {
			normalized.substring(0, maxLength)
		}
	}

    /**
     * Joins with bare commas and no spaces, and gives "none" for a null or empty list.
     * logSettingsChanged then truncates the result.
     */
    private fun join(values: ArrayList<String>?): String {
		if (values.isNullOrEmpty()) {
			return "none"
		}
		val builder = StringBuilder()
		for (i in values.indices) {
			if (i > 0) {
				builder.append(',')
			}
			builder.append(values[i])
		}
		return builder.toString()
	}
}

/*
 * Helpers for device information, dial, browser and email intents, and raw resource text, plus
 * shared state. One SoundPool is prepared by prepareSoundFromResources and then played or stopped
 * by the other sound methods. lastVolume is saved when the music volume is raised and written back
 * on restore. Many helpers log their exceptions and return a fallback or false instead of
 * throwing. The purchase flow goes from a dialog to a store intent chosen by version type. It
 * falls back to the web URL when no intent exists or starting it fails, and logs an analytics
 * event at each step.
 */
package com.obvevia.android.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberUtils
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.util.Log

import com.obvevia.android.core.R
import com.obvevia.android.core.activity.BaseActivity
import com.obvevia.android.core.version.VersionType

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object SystemUtil {

	private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"

	/**
	 * Set by setMinimumRequredMusicVolume on every call, even with auto-adjust off, and written
	 * back by restorePreviousMusicVolume; a second set call before a restore overwrites it with
	 * the already raised level.
	 */
	private var lastVolume: Int = 0

	// sound
	private var soundPool: SoundPool? = null
	/**
	 * Passed as the ID to both SoundPool.play and SoundPool.stop; no code in this object changes
	 * it from 1.
	 */
	private var soundID = 1
	/**
	 * Drops play requests while an earlier play is still inside its playingDelay window.
	 */
	private var playing = false
	private var ctx: Context? = null
	/**
	 * Milliseconds the guard stays set after a play; 0 clears it at once, so every call plays.
	 */
	private var playingDelay: Long = 0

	/**
	 * Reads the MAC address from the current Wi-Fi connection info; any throwable is logged and
	 * nothing is read.
	 */
	@JvmStatic
	fun getUUID(app: RBApplication): String {

		var uuid = ""

		if (uuid.isEmpty()) {

			try {
				val mng = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
				val wInfo = mng.connectionInfo
				uuid = wInfo.macAddress

			} catch (e: Throwable) { // fail gracefully
				Logger.e(Log.getStackTraceString(e))
			}

		}
		Logger.d("uuid = $uuid")
		return uuid
	}

	@JvmStatic
	fun getDeviceModel(): String {
		return Build.MODEL
	}

	@JvmStatic
	fun getManufacturer(): String {
		return Build.BRAND
	}

	@JvmStatic
	fun getSDKVersion(): String {
		return Build.VERSION.SDK
	}

	/**
	 * Parses the string from getSDKVersion; a non-numeric value is logged and gives 0.
	 */
	@JvmStatic
	fun getSDKVersionNumber(): Int {

		try {
			return Integer.valueOf(SystemUtil.getSDKVersion())!!
		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
		}

		return 0
	}

	/**
	 * Return whether the app is a debug build or not depending on the applicationInfo
	 *
	 * @param context Context to get the current flavor
	 * @return whether the app is a debug build or not
	 */
	@JvmStatic
	fun isDebugableModeOn(context: Context): Boolean {
		return try {
			val pm = context.packageManager
			val pi = pm.getApplicationInfo(context.packageName,
					PackageManager.GET_META_DATA)
			// The infix and binds tighter than the comparison, so this tests the debuggable bit; a
			// lookup failure yields false.
			pi.flags and ApplicationInfo.FLAG_DEBUGGABLE > 0
		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
			false
		}

	}

	@JvmStatic
	fun call(context: Context, number: String) {

		try {

			// Keypad letters become digits before the tel prefix from resources is added, e.g.
			// 1-800-FLOWERS becomes 1-800-3569377.
			val encodedNumber = PhoneNumberUtils.convertKeypadLettersToDigits(number) // to avoid words instead of numbers
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			val callIntent = Intent(Intent.ACTION_DIAL)
			callIntent.data = Uri.parse(context.getText(R.string.tel).toString() + encodedNumber)
			context.startActivity(callIntent)

		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
		}

	}

	/**
	 * True once startActivity returns without throwing; a missing handler is logged and gives
	 * false.
	 */
	@JvmStatic
	fun launchUrl(activity: Activity, url: String): Boolean {
		try {

			val uri = Uri.parse(url)
			val intent = Intent(Intent.ACTION_VIEW, uri)
			activity.startActivity(intent)

			return true

		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
		}

		return false
	}

	/**
	 * Keeps size and order, e.g. [a, b] gives [a, b] and an empty list an empty array; every slot
	 * is prefilled so requireNoNulls cannot fail, and the loop then overwrites each one.
	 */
	@JvmStatic
	fun getArrayListAsStringArray(list: ArrayList<String>): Array<String> {

		val tmp = arrayOfNulls<String>(list.size)
		for (i in tmp.indices) {
			tmp[i] = ""
		}

		var i = 0
		for (s in list) {
			tmp[i++] = s
		}

		return tmp.requireNoNulls()
	}

	/**
	 * Returns false only if building or starting the intent throws.
	 */
	@JvmStatic
	fun sendEmail(ctx: Context, body: String, subject: String, recipient: String): Boolean {

		try {

			val emailIntent = Intent(Intent.ACTION_SEND)
			emailIntent.type = "plain/text"
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
			emailIntent.putExtra(Intent.EXTRA_TEXT, body)
			emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))

			ctx.startActivity(emailIntent)

		} catch (e: Throwable) {
			Logger.e(Log.getStackTraceString(e))
			return false
		}

		return true
	}

	@JvmStatic
	fun sendEmailWithLink(activity: Activity, subject: String, body: String, text: String, url: String): Boolean {

		return try {
			// The span covers the whole link text, e.g. body Try and text this app give Try this
			// app with only this app linked.
			val spannableTitle = SpannableString(text)
			spannableTitle.setSpan(URLSpan(url), 0, spannableTitle.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
			val emailContent = SpannableStringBuilder(body).append(' ').append(spannableTitle)

			val i = Intent(Intent.ACTION_SEND)
					.putExtra(Intent.EXTRA_TEXT, emailContent)
					.putExtra(Intent.EXTRA_SUBJECT, subject)
					.setType("message/rfc822")
			activity.startActivity(Intent.createChooser(i, activity.resources.getString(R.string.select_program)))
			true
		} catch (e: Throwable) {
			Logger.e(Log.getStackTraceString(e))
			false
		}

	}

	/**
	 * readLine drops line terminators, so a resource holding a, newline, b comes back as ab; a
	 * read error is logged and the text read so far is returned.
	 */
	@JvmStatic
	fun loadRawResource(context: Context, resId: Int): String {

		val inputStream = context.resources.openRawResource(resId)

		val inputStreamReader = InputStreamReader(inputStream)
		val bufferedReader = BufferedReader(inputStreamReader)

		val text = StringBuilder()

		var line: String?
		try {
			line = bufferedReader.readLine()
			while (line != null) {
				text.append(line)
				line = bufferedReader.readLine()
			}
			bufferedReader.close()
		} catch (e: IOException) {
			Logger.e("Unable to load raw resource: " + Log.getStackTraceString(e))
		}

		return text.toString()
	}

	/**
	 * Stores the context and delay that playLastPreparedSound reads, then loads the resource into
	 * a new pool of up to 4 streams on the music stream.
	 */
	@JvmStatic
	fun prepareSoundFromResources(context: Context, resourceId: Int, playingDelay: Long) {
		ctx = context
		this.playingDelay = playingDelay
		// A pool from an earlier preparation is released before it is replaced.
		soundPool?.release()
		soundPool = SoundPool(4, AudioManager.STREAM_MUSIC, 100) // MAX_SIMULTANEOUS_STREAMS
		soundPool!!.load(ctx, resourceId, 1)
	}

	/**
	 * Errors from stopping or releasing are logged, not rethrown.
	 */
	@JvmStatic
	fun stopLastSound() {
		try {
			if (soundPool != null) {
				soundPool!!.stop(soundID)
				soundPool!!.release()
			}
		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
		}

	}

	@JvmStatic
	fun playLastPreparedSound() {

		try {

			if (!playing) {
				playing = true

				val mgrContext = ctx
				if (mgrContext != null) {
					val audioManager = mgrContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
					val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					// Plays at the stream's current fraction of its maximum, e.g. level 7 of 15
					// gives about 0.47 on both channels.
					val volume = currentVolume.toFloat() / maxVolume
					if (soundPool != null) {
						soundPool!!.play(soundID, volume, volume, 1, 0, 1f)
					}
					Logger.d("soundPool started with left vol =$volume, right vol = $volume")

					if (playingDelay == 0L) {
						playing = false
						return
					}

					// Until this runs, later calls are ignored; with 3000 ms, a call two seconds
					// later plays nothing.
					Handler(Looper.getMainLooper()).postDelayed({ playing = false }, playingDelay)
				} else {
					// Nothing prepared yet: the guard is cleared so a play after preparation sounds.
					playing = false
				}

			}
		} catch (e: Exception) {
			Logger.e(Log.getStackTraceString(e))
			playing = false
		}

	}

	/**
	 * If auto-adjust is on, the level is raised to the alarmVolume percentage when below it and is
	 * never lowered: with max 15 and 80 percent, level 6 (0.4) becomes 12, while 13 stays. Audio
	 * focus is requested either way.
	 */
	@JvmStatic
	fun setMinimumRequredMusicVolume(context: Context, app: RBApplication) {
		val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

		val c = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
		lastVolume = c

		if (app.settings.isAutoAdjustAlarmVolumeEnabled) {
			Logger.d("util: c = $c")

			val m = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
			// Kept when alarmVolume cannot be converted; a setting of 65 gives 0.65.
			var volumePercent = 0.8f
			try {
				val tmp = app.settings.alarmVolume.toInt()
				volumePercent = tmp.toFloat() / 100
			} catch (e: Exception) {
				Logger.e(Log.getStackTraceString(e))
			}

			Logger.d("util: m = $m")
			val volume = c.toFloat() / m
			Logger.d("util: volume = $volume")

			Logger.d("util: current before= $c")
			var current = c
			if (volume < volumePercent) {
				current = (m * volumePercent).toInt()
			}
			Logger.d("util: current after = $current")

			// Flags 0 change the level without showing the system volume UI.
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					current,
					0)
		}

		val afm = AudioManagerProxy(context)
		afm.getAudioFocus()
	}

	/**
	 * The volume is written back only if auto-adjust is enabled at restore time; audio focus is
	 * released either way.
	 */
	@JvmStatic
	fun restorePreviousMusicVolume(context: Context, app: RBApplication) {
		Logger.d("util: restoring volume = $lastVolume")
		val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

		if (app.settings.isAutoAdjustAlarmVolumeEnabled) {
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					lastVolume,
					0)
		}

		val afm = AudioManagerProxy(context)
		afm.releaseAudioFocus()
	}

	/**
	 * OK logs and opens the store; the cancel button and the third callback both log the same
	 * cancel event.
	 */
	@JvmStatic
	fun startPurchase(activity: BaseActivity, entryPoint: String = "unknown") {

		AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_dialog_shown", entryPoint)
		val msg = activity.getString(R.string.please_purchase_obvevia_pro)
		activity.showDialog("", msg,
				{ _, _ ->
					AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_dialog_ok", entryPoint)
					openProVersionStore(activity)
				},
				{ _, _ ->
					AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_dialog_cancel", entryPoint)
				},
				{
					AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_dialog_cancel", entryPoint)
				},
				R.string.ok,
				R.string.cancel)
	}

	/**
	 * Two parallel when expressions pick the analytics label and the intent, so a new store type
	 * needs both. Only KINDLE_LITE and GP_LITE get an intent; any other type, or a failed start,
	 * goes to the web fallback.
	 */
	private fun openProVersionStore(activity: BaseActivity) {
		val currentVersion = activity.app.versionController.currentVersion
		val packageName = currentVersion.proVersionPackage
		val analyticsStore = when (currentVersion.versionType) {
			VersionType.KINDLE_LITE -> "amazon_appstore"
			VersionType.GP_LITE -> "google_play"
			else -> "unsupported"
		}
		val storeIntent = when (currentVersion.versionType) {
			VersionType.KINDLE_LITE -> Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=$packageName"))
			// Pinned to the Play Store package, so the start throws if that app is absent, and the
			// catch below turns that into the web fallback.
			VersionType.GP_LITE -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).setPackage(GOOGLE_PLAY_PACKAGE)
			else -> null
		}

		if (storeIntent == null) {
			AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_store_open_failed", analyticsStore)
			Logger.e("Unsupported version for pro purchase redirect: ${currentVersion.versionType}")
			openPurchaseFallbackUrl(activity)
			return
		}

		try {
			activity.startActivity(storeIntent)
			AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_store_opened", analyticsStore)
		} catch (e: Exception) {
			AnalyticsHelper.logUiAction(activity, activity.app, activity.javaClass.simpleName, "purchase_store_open_failed", analyticsStore)
			Logger.e(Log.getStackTraceString(e))
			openPurchaseFallbackUrl(activity)
		}
	}

	/**
	 * Logs whether the app URL from resources opened, based on launchUrl's result.
	 */
	private fun openPurchaseFallbackUrl(activity: BaseActivity) {
		val launched = launchUrl(activity, activity.getString(R.string.app_url))
		AnalyticsHelper.logUiAction(
			activity,
			activity.app,
			activity.javaClass.simpleName,
			if (launched) "purchase_fallback_web_opened" else "purchase_fallback_web_failed",
		)
	}

}

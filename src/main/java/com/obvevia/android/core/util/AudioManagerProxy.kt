package com.obvevia.android.core.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Takes and gives back audio focus on the music stream for the ringing alarm. The request is kept
 * in the companion, so the instance made when the volume is restored releases the focus that
 * another instance took when it was raised.
 */
class AudioManagerProxy(context: Context) {

	private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

	fun getAudioFocus(): Boolean {
		// A second request while focus is held keeps the first one.
		if (focusHeld) {
			return true
		}
		val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
					.setAudioAttributes(AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build())
					.setOnAudioFocusChangeListener(focusListener)
					.build()
			focusRequest = request
			audioManager.requestAudioFocus(request)
		} else {
			@Suppress("DEPRECATION")
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
		}
		focusHeld = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
		Logger.d("audio focus requested, granted = $focusHeld")
		return focusHeld
	}

	fun releaseAudioFocus() {
		if (!focusHeld) {
			return
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
			focusRequest = null
		} else {
			@Suppress("DEPRECATION")
			audioManager.abandonAudioFocus(focusListener)
		}
		focusHeld = false
		Logger.d("audio focus released")
	}

	companion object {
		private var focusHeld = false
		private var focusRequest: AudioFocusRequest? = null
		private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
			Logger.d("audio focus changed: $change")
		}
	}
}

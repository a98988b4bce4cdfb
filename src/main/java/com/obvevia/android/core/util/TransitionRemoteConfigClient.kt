/*
 * Callback contract for remote configuration: XML defaults, fetch and activate results, update
 * listeners and string lookup by key.
 */
package com.obvevia.android.core.util

interface TransitionRemoteConfigClient {
	fun setDefaults(defaultsXmlResId: Int, onComplete: (Exception?) -> Unit)
	fun fetchAndActivate(onComplete: (Boolean, Exception?) -> Unit)
	fun activate(onComplete: (Boolean, Exception?) -> Unit)
	fun addOnConfigUpdateListener(
		onUpdate: (Set<String>) -> Unit,
		onError: (Exception) -> Unit,
	)
	fun getString(key: String): String
}

/*
 * Holds a version and a favorites limit seeded from the constructor; unparseable limit text keeps
 * the current value.
 */
package com.obvevia.android.core.to

class GlobalTO(defaultMaxFavorites: Int) {

	var version = ""
	var maxFavorites = defaultMaxFavorites

	fun setMaxFavoritesFromString(value: String) {
		try {
			maxFavorites = value.toInt()
		} catch (ex: Exception) {
			// On failure leave current value.
		}
	}
}

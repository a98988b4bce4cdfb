/*
 * Keeps stations in insertion order; size and size() give the same count.
 */
package com.obvevia.android.core.to

class FavoritesTO {

	private val favorites = ArrayList<StationTO>()

	val size: Int
		get() = favorites.size

	fun size(): Int {
		return favorites.size
	}

	fun add(station: StationTO): Boolean {
		return favorites.add(station)
	}

	// Matches with equals, which StationTO does not override, so only the same instance is
	// removed.
	fun remove(station: StationTO): Boolean {
		return favorites.remove(station)
	}

	// Out-of-range indexes return false instead of throwing, unlike get.
	fun remove(index: Int): Boolean {
		if (index < 0 || index >= favorites.size) {
			return false
		}
		favorites.removeAt(index)
		return true
	}

	operator fun get(index: Int): StationTO {
		return favorites[index]
	}
}

/*
 * Describes one radio station through mostly nullable text fields, a server type and a private
 * favorite flag, and implements java.io.Serializable. Construction runs clear(), so every instance
 * starts from the same empty state.
 */
package com.obvevia.android.core.to

@Suppress("MemberVisibilityCanBePrivate")
class StationTO : java.io.Serializable {

	var bitrate: String? = ""
	var encoding: String? = ""
	var streamingUrl: String? = ""
	var name: String? = ""
	var genre: String? = ""
	var rating: String? = ""
	var reliability: String? = ""
	var webUrl: String? = ""
	var phone: String? = ""
	var email: String? = ""
	var facebookUrl: String? = ""
	var twitterUrl: String? = ""
	var skypeUrl: String? = ""
	var webcamUrl: String? = ""
	var listeners: String? = ""
	var logoUrl: String? = ""
	var shoutcastId: String? = ""
	var content: String? = ""
	var notes: String? = ""
	var country: String? = ""
	var city: String? = ""
	var serverType = ServerType.UNKNOWN
	var currentSong: String? = ""

	// Not nullable and private; read through isFavorite() and written through setAsFavorite().
	private var favorite = false

	// Reapplies the defaults the declarations already set, so a fresh instance matches a cleared
	// one.
	init {
		clear()
	}

	// Restores every field to empty text, UNKNOWN and not-favorite, including fields a caller set
	// to null, so a reused instance keeps no earlier station data.
	fun clear() {
		bitrate = ""
		encoding = ""
		streamingUrl = ""
		name = ""
		genre = ""
		rating = ""
		reliability = ""
		webUrl = ""
		phone = ""
		email = ""
		facebookUrl = ""
		twitterUrl = ""
		skypeUrl = ""
		webcamUrl = ""
		listeners = ""

		serverType = ServerType.UNKNOWN

		favorite = false

		logoUrl = ""
		shoutcastId = ""
		content = ""
		notes = ""
		country = ""
		city = ""
		currentSong = ""
	}

	fun isShoutcast(): Boolean {
		return serverType == ServerType.SHOUTCAST
	}

	fun isFavorite(): Boolean {
		return favorite
	}

	fun setAsFavorite(isFavorite: Boolean) {
		this.favorite = isFavorite
	}

	// Builds label/value lines for a subset of fields. String.plus accepts Any?, so a null field
	// prints as "null" and favorite prints as true or false.
	override fun toString(): String {
		return "Station : \n"
			.plus("Name : ").plus(name).plus("\n")
			.plus("Bitrate : ").plus(bitrate).plus("\n")
			.plus("Encoding : ").plus(encoding).plus("\n")
			.plus("Streaming url : ").plus(streamingUrl).plus("\n")
			.plus("logo url : ").plus(logoUrl).plus("\n")
			.plus("Genre : ").plus(genre).plus("\n")
			.plus("Rating : ").plus(rating).plus("\n")
			.plus("Reliability : ").plus(reliability).plus("\n")
			.plus("Weburl : ").plus(webUrl).plus("\n")
			.plus("Phone : ").plus(phone).plus("\n")
			.plus("Email : ").plus(email).plus("\n")
			.plus("FacebookUrl : ").plus(facebookUrl).plus(" \n")
			.plus("Listeners : ").plus(listeners).plus(" \n")
			.plus("Server Type ").plus(serverType).plus("\n")
			.plus("Shoutcast id ").plus(shoutcastId).plus("\n")
			.plus("isFavorite = ").plus(favorite).plus("\n")
			.plus("notes = ").plus(notes)
	}
}

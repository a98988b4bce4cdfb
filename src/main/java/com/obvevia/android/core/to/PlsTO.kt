package com.obvevia.android.core.to

/**
 * One entry of a .pls playlist (TitleN= / FileN=). toString() is the label shown when the user
 * picks one of several streams: the title, or the URL when the title is blank.
 */
class PlsTO {

	var title: String? = ""
	var url: String? = ""

	override fun toString(): String {
		return if (title.isNullOrBlank()) url.orEmpty() else title!!
	}
}

package com.obvevia.android.core.to

/**
 * One genre of the Shoutcast directory (<genre name="Blues" id="7"/>). Absent attributes leave the
 * fields empty.
 */
class SCGenreTO {

	var name: String = ""
	var id: String = ""
}

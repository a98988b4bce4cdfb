/*
 * Server kinds for a station; StationTO defaults to UNKNOWN.
 */
package com.obvevia.android.core.to

enum class ServerType {

	SHOUTCAST,
	ICECAST,
	UNKNOWN,
}

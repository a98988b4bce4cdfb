/*
 * Declares callbacks for player state and error codes, test-play timeouts and stream metadata;
 * each callback may throw.
 */
package com.obvevia.android.core.inf

interface ShoutcastCallback {
    @Throws(Exception::class)
    fun onPlayerStateChanged(state: Int)
    @Throws(Exception::class)
    fun onPlayerError(err: Int)
    @Throws(Exception::class)
    fun onTestPlayTimeout(media: String)
    @Throws(Exception::class)
    fun onMetadata(metadata: String)
}

/*
 * Receives each metadata text block, or the station name, that an IcyPipe reports.
 */
package com.obvevia.android.core.media

interface MetadataListener {
    fun onMetadata(metadata: String)
}

/*
 * Shows station search results in an Android list, filling one row per StationTO with its name,
 * genre, encoding, bitrate, listener count and content text. The same highlight scheme applies:
 * colorPosition names the one row whose station name is drawn yellow. getView reuses rows by
 * reading the binding stored in the row's tag.
 */
package com.obvevia.android.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.SearchScstationItemBinding
import com.obvevia.android.core.to.StationTO

class SCSearchStationsAdapter(
    protected val context: Context,
    protected val stations: List<StationTO>
) : BaseAdapter() {
    protected var colorPosition = -1
    protected val mInflater: LayoutInflater = LayoutInflater.from(context)

    init {
        clearColors()
    }

    fun clearColors() {
        colorPosition = -1
    }

    override fun getCount(): Int {
        return stations.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    /**
     * This only stores the index, so rows already on screen keep their old color until getView
     * draws them again.
     */
    fun setColoredPosition(position: Int) {
        colorPosition = position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        val binding: SearchScstationItemBinding

        // A null convertView means no row can be reused, so a new one is inflated and its binding
        // is kept in the tag for later reuse.
        if (rowView == null) {
            binding = SearchScstationItemBinding.inflate(mInflater, parent, false)
            rowView = binding.root
            rowView.tag = binding
        } else {
            binding = rowView.tag as SearchScstationItemBinding
        }

        binding.stationName.text = stations[position].name
        binding.stationGenre.text = stations[position].genre
        binding.stationEncoding.text = stations[position].encoding
        binding.stationBitrate.text = stations[position].bitrate
        binding.stationListeners.text = stations[position].listeners
        binding.stationPlaying.text = stations[position].content

        if (colorPosition == position) {
            binding.stationName.setTextColor(rowView.context.resources.getColor(R.color.yellow_1))
        } else {
            binding.stationName.setTextColor(rowView.context.resources.getColor(R.color.white))
        }

        return rowView
    }
}

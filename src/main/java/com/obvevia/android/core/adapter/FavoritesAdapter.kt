/*
 * Supplies rows for an Android list from a list of favorite names, one row per string, with at
 * most one row drawn yellow and the rest white. Callers pick that row with setColoredPosition and
 * reset it with clearColors, and getView reuses recycled rows through the binding kept in each
 * row's tag.
 */
package com.obvevia.android.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.MainFavoritesMenuItemBinding

class FavoritesAdapter(
    protected val context: Context,
    protected val favoritesList: List<String>
) : BaseAdapter() {
    /**
     * Index of the highlighted row; -1 matches no row, since list positions start at 0.
     */
    protected var colorPosition = -1
    protected val mInflater: LayoutInflater = LayoutInflater.from(context)

    init {
        clearColors()
    }

    fun clearColors() {
        colorPosition = -1
    }

    fun setColoredPosition(position: Int) {
      colorPosition = position
    }

    override fun getCount(): Int {
        return favoritesList.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        val binding: MainFavoritesMenuItemBinding

        if (rowView == null) {
            binding = MainFavoritesMenuItemBinding.inflate(mInflater, parent, false)
            rowView = binding.root
            rowView.tag = binding
        } else {
            binding = rowView.tag as MainFavoritesMenuItemBinding
        }

        binding.favoriteName.text = favoritesList[position]
        // Both branches set a color because a recycled row may still carry yellow from the
        // position it showed before.
        if (colorPosition == position) {
            binding.favoriteName.setTextColor(rowView.context.resources.getColor(R.color.yellow_1))
        } else {
            binding.favoriteName.setTextColor(rowView.context.resources.getColor(R.color.white))
        }
        return rowView
    }
}

/*
 * Shows a list of search names as rows, one per string, drawing the row at colorPosition in yellow
 * and every other row in white. Rows are recycled through the binding held in each row's tag, and
 * getItem and getItemId both hand back the row position rather than the name.
 */
package com.obvevia.android.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.obvevia.android.core.R
import com.obvevia.android.core.databinding.SearchMenuItemBinding

class SearchAdapter(
    protected val context: Context,
    protected val searchNames: List<String>
) : BaseAdapter() {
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
        return searchNames.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every field is set again on each call, since convertView may still hold the text and color
     * of another position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        val binding: SearchMenuItemBinding

        if (rowView == null) {
            binding = SearchMenuItemBinding.inflate(mInflater, parent, false)
            rowView = binding.root
            rowView.tag = binding
        } else {
            // The cast holds as long as every row handed back here was made by this adapter's own
            // inflate branch.
            binding = rowView.tag as SearchMenuItemBinding
        }

        binding.searchName.text = searchNames[position]
        val txtName: TextView = binding.searchName
        if (colorPosition == position) {
            txtName.setTextColor(rowView.context.resources.getColor(R.color.yellow_1))
        } else {
            txtName.setTextColor(rowView.context.resources.getColor(R.color.white))
        }
        return rowView
    }
}

/*
 * Binds a list of PartnerTO entries to list rows, showing each partner's station name, notes,
 * country and city. The constructor keeps the caller's list reference and a LayoutInflater, and
 * getCount reads that list's size on every call. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag, so the findViewById lookups run only when a new row is inflated.
 */
package com.obvevia.android.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevia.android.core.R;
import com.obvevia.android.core.to.PartnerTO;

import java.util.List;

public class RBPartnersAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater mInflater;
    /**
     * Marked row index, reset to -1 by clearColors, which the constructor calls;
     * setColoredPosition stores any value without a range check.
     */
    protected int colorPosition;

    public RBPartnersAdapter(Context context, List<PartnerTO> partners) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.partners = partners;
        clearColors();
    }

    protected List<PartnerTO> partners;

    public void clearColors() {
        colorPosition = -1;
    }

    public int getCount() {
        return partners.size();
    }

    /**
     * Returns the position boxed as an Integer rather than the PartnerTO at that index.
     */
    public Object getItem(int position) {
        return position;
    }

    public void setColoredPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    /**
     * Caches the four TextViews of one row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView name;
        TextView notes;
        TextView country;
        TextView city;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params of the item layout are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.search_partner_station_item, null);

            holder = new ViewHolder();
            holder.name = convertView
                    .findViewById(R.id.station_name);
            holder.notes = convertView
                    .findViewById(R.id.station_notes);
            holder.country = convertView
                    .findViewById(R.id.station_country);
            holder.city = convertView
                    .findViewById(R.id.station_city);
            // Tagging the row with its holder is what lets the else branch recover it when the row
            // comes back as convertView.
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // All four texts are set on every call, recycled rows included, so no text from a
        // previously shown partner remains; getStation() must be non-null for every partner in
        // range.
        holder.name.setText(partners.get(position).getStation().getName());
        holder.notes.setText(partners.get(position).getStation().getNotes());
        holder.country.setText(partners.get(position).getStation().getCountry());
        holder.city.setText(partners.get(position).getStation().getCity());
        return convertView;
    }

    /**
     * The id is simply the position, so ids shift whenever entries are inserted or reordered.
     */
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Supplies the six rows of a navigation drawer list, each pairing an icon with a title. Titles and
 * icons live in two parallel collections indexed by position, so entry i of titles must match
 * entry i of iconIds. Titles are resolved once in the constructor from string resources, except
 * the first, which is the current user's name from the User singleton. getView inflates a row only
 * when none is offered for reuse, and otherwise takes the cached ViewHolder from the row's tag.
 */
package com.lanlevia.socialconnect.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevia.socialconnect.R;
import com.lanlevia.socialconnect.model.User;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This order fixes the drawer order and must stay aligned with the titles added in the
     * constructor.
     */
    private int[] iconIds = {R.drawable.ic_profile, R.drawable.ic_social_connect,R.drawable.ic_how_to_use, R.drawable.ic_share_app, R.drawable.ic_aboutus, R.drawable.ic_logout};
    private List<String> titles = new ArrayList<String>();

    public DrawerAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // Read once here, so a later name change does not show until a new adapter is built.
        titles.add(User.getInstace().getName());
        titles.add(activity.getResources().getString(R.string.str_sozial_connection));
        titles.add(activity.getResources().getString(R.string.str_how_to_use));
        titles.add(activity.getResources().getString(R.string.str_share_this_app));
        titles.add(activity.getResources().getString(R.string.str_about_us));
        titles.add(activity.getResources().getString(R.string.str_logout));
    }

    @Override
    public int getCount() {
        // The count comes from the icon array while getView also indexes titles, so both must hold
        // the same number of entries.
        return iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing model object, so the position itself is returned, boxed as an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder;
        if (row == null) {
            // A new row gets its ViewHolder stored as its tag, which the else branch reads back
            // for recycled rows.
            row = inflater.inflate(R.layout.raw_drawer, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();
        holder.titleTextView.setText(titles.get(position));
        holder.iconImageView.setImageResource(iconIds[position]);

        return row;
    }

    public class ViewHolder {
        private ImageView iconImageView;
        private TextView titleTextView;
        public final View root;

        public ViewHolder(View rowView) {
            this.iconImageView = (ImageView) rowView.findViewById(R.id.logoImageView);
            this.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            this.root = rowView;
        }
    }
}

/*
 * Binds each Apps offer to a row inflated from the layout id given to the constructor. The row
 * shows the offer's name and loads its icon URL through SMVolley's shared image loader. A
 * convertView passed in by the list is reused instead of inflating a new row.
 */
package com.sm.sdk.inapp.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sm.sdk.inapp.R;
import com.sm.sdk.inapp.network.SMVolley;

import java.util.ArrayList;

public class SuggestAppAdapter extends ArrayAdapter<Apps> {
    /**
     * ArrayAdapter keeps its own copy of the layout id private, so getView needs this one to
     * inflate rows.
     */
    private final int resource;

    public SuggestAppAdapter(Context context, int resource, ArrayList<Apps> apps) {
        super(context, resource, apps);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false so that the list itself adds the returned view to its parent.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        // The layout must have avatar as a NetworkImageView and name as a TextView, or the casts
        // below fail. SMVolley.init must have run first so that the image loader is not null.
        Apps app = getItem(position);
        ((NetworkImageView) view.findViewById(R.id.avatar)).setImageUrl(app.getIcon(), SMVolley.getImageLoader());
        ((TextView) view.findViewById(R.id.name)).setText(app.getName());
        return view;
    }
}

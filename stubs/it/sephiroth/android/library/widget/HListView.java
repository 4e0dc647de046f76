/*
 * Stand-in for the HListView of the horizontal list widget library, which no registry here serves.
 * It lays the adapter's views in a row that scrolls sideways, rebuilds the row when the adapter changes,
 * and tells the item click listener which item was tapped.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.row = new LinearLayout(context);
        this.row.setOrientation(LinearLayout.HORIZONTAL);
        // Items sit inside this single row, so getChildAt(0) gives the row. The library's
        // HListView holds the item views as its own children.
        addView(this.row);
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(this.observer);
        fill();
    }

    private void fill() {
        this.row.removeAllViews();
        for (int i = 0; i < this.adapter.getCount(); i++) {
            final int position = i;
            View view = this.adapter.getView(i, null, this.row);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position);
                }
            });
            this.row.addView(view);
        }
    }
}

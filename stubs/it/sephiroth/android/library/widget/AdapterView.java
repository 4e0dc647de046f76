/*
 * Stand-in for the AdapterView of the horizontal list widget library, which no registry here serves.
 * Only what this SDK calls: the item click listener and getItemAtPosition.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * A null adapter throws here, while the library's AdapterView returns null for a null adapter
     * or a negative position.
     */
    public Object getItemAtPosition(int position) {
        return getAdapter().getItem(position);
    }

    protected void performItemClick(View view, int position) {
        if (this.onItemClickListener != null) {
            this.onItemClickListener.onItemClick(this, view, position, getAdapter().getItemId(position));
        }
    }
}

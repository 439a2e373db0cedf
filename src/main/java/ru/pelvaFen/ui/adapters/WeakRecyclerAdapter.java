package ru.pelvaFen.ui.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Adapter over a list that arrives in pages of {@link #size} items: mItems maps a page index (K)
 * to that page's items by their position in the whole list. A position whose page is not loaded
 * binds null.
 */
public abstract class WeakRecyclerAdapter<K, T, H extends RecyclerView.ViewHolder> extends GeneralRecyclerAdapter<H> {

    /** Items per page; the server's pages are 100 wide. */
    public static int size = 100;

    protected HashMap<K, HashMap<K, T>> mItems = new HashMap<>();

    public WeakRecyclerAdapter(Context context) {
        super(context);
    }

    protected abstract void bindView(H holder, T item, int position);

    @Override
    public void onBindViewHolder(H holder, int position) {
        // Page index, e.g. position 250 in pages of 100 is page 2. The lookup keys are Integers,
        // so only an Integer K is ever found.
        HashMap<K, T> page = mItems.get(position / size);
        // The page is keyed by position in the whole list (250, not 50). A missing page or item
        // binds null, so bindView must take null.
        bindView(holder, page == null ? null : page.get(position), position);
    }
}

/*
 * Base RecyclerView adapter that keeps its items in mItems, inflates each row from the layout a
 * subclass returns from getLayout, and leaves holder creation and binding to createHolder and
 * bindView. onBindViewHolder looks the item up by position and passes it to bindView.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class AbstractDownloadAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    public static int size = 100;
    protected ArrayList<T> mItems;


    private final Context context;

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private final LayoutInflater mInflater;
    protected interface ClickListener {
        void onItemClick(int position, View v);

    }
    public AbstractDownloadAdapter(Context context) {
        this.context = context;

        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
    }

    protected abstract void bindView(E holder, T item, int position);

    protected abstract E createHolder(ViewGroup parent, int viewType, View v);

    public abstract int getLayout();

    @Override
    public E onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View view = mInflater.inflate(getLayout(), parent, false);
        // Setting an empty listener makes the inflated view clickable; a holder that sets its own
        // listener on the same view replaces it.
        view.setOnClickListener(v -> {
        });

        return createHolder(parent, viewType, view);
    }

    @Override
    public void onBindViewHolder(E holder, int position) {

        // A position past the end of mItems throws here; the exception is logged and the holder
        // keeps what it showed before.
        try {
            T item = mItems.get(position);
            bindView(holder, item, position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        private ClickListener mClickListener;


        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(v -> {
                // The position is read when the click happens, not when the holder is bound, and a
                // click does nothing until setClickListener has been called.
                if (mClickListener != null) mClickListener.onItemClick(getLayoutPosition(), v);
            });


        }

        public void setClickListener(ClickListener clickListener) {
            mClickListener = clickListener;
        }


    }

    public Context getContext() {
        return context;
    }

}

/*
 * Base for RecyclerView adapters that use one row layout. onCreateViewHolder inflates getLayout()
 * and passes the view to the subclass's createHolder. Each nested ViewHolder puts one click
 * handler on its row when it is built. That handler forwards the tap and the row's layout position
 * to whichever ClickListener was set last, so the listener can be swapped without rebinding.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list adapters that inflate one row layout; subclasses give the layout and make the
 * holder. Holders pass taps on their row to a ClickListener.
 */
public abstract class GeneralRecyclerAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public GeneralRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract int getLayout();

    protected abstract H createHolder(ViewGroup parent, int viewType, View v);

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView attaches the row itself.
        return createHolder(parent, viewType, mInflater.inflate(getLayout(), parent, false));
    }

    public Context getContext() {
        return mContext;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        private ClickListener mClickListener;

        public ViewHolder(View view) {
            super(view);
            // A tap is dropped while no listener is set, so passing null to setClickListener turns
            // the clicks off.
            view.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onItemClick(getLayoutPosition(), v);
                }
            });
        }

        public void setClickListener(ClickListener clickListener) {
            mClickListener = clickListener;
        }
    }
}

/*
 * Backs a spinner with a fixed string array, drawing each entry in spinner_item in the colorRes
 * color, or in white when that is 0. The closed view and the dropdown rows are built the same way,
 * and the dropdown rows also get the bar_indicatorDark background. A new view is inflated on every
 * call because convertView is not reused.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.pelvaFen.R;

public class SpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] data;
    /**
     * Color resource id; 0 means none was given, so white is used.
     */
    private int colorRes = 0;

    public SpinnerAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    public SpinnerAdapter(Context context, String[] data, int colorRes) {
        this.context = context;
        this.data = data;
        this.colorRes = colorRes;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns the first entry instead.
        try {
            return data[position];
        } catch (Exception e) {
            return data[0];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        TextView name = view.findViewById(R.id.spinnerText);
        // With a bad position the inflated text is left as it is and the error is only printed.
        try {
            name.setText(data[position]);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (colorRes != 0) {
            name.setTextColor(ContextCompat.getColor(context, colorRes));
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        TextView name = view.findViewById(R.id.spinnerText);
        try {
            name.setText(data[position]);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (colorRes != 0) {
            name.setTextColor(ContextCompat.getColor(context, colorRes));
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.bar_indicatorDark));
        return view;
    }
}

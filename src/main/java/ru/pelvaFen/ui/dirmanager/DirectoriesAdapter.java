/*
 * Renders a list of FileItem as single-line rows. Each bind decides the row's kind. A TYPE_UP row
 * shows ".." and calls onFolderUp. A directory shows its name in the accent colour and passes its
 * item to onFolderClick. Any other file is white, and tapping it does nothing. The constructor
 * keeps the caller's list itself, so the caller's later changes show after a notify.
 */
package ru.pelvaFen.ui.dirmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.pelvaFen.R;

/**
 * Rows of a folder: the parent ("..") and folders can be tapped, plain files are only shown.
 */
public class DirectoriesAdapter extends RecyclerView.Adapter<DirectoriesAdapter.ViewHolder> {
    private final ArrayList<FileItem> items;
    private final Context context;
    private OnFolderSelectListener onFolderClickListener;

    public DirectoriesAdapter(ArrayList<FileItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnFolderClickListener(OnFolderSelectListener listener) {
        onFolderClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileItem item = items.get(position);
        boolean up = item.getType() == FileItem.TYPE_UP;
        // The || short-circuits, so an up row's file is never asked isDirectory; up rows count as
        // folders for the colour.
        boolean folder = up || item.getFile().isDirectory();

        holder.txtName.setText(up ? ".." : item.getFile().getName());
        // Folders stand out in the accent colour; files are white
        holder.txtName.setTextColor(ContextCompat.getColor(context, folder ? R.color.accentDarkTheme : R.color.white));
        // The handler is set again on each bind because a recycled row can now hold a different
        // item. setOnFolderClickListener must have been called before an up or folder row is
        // tapped.
        holder.itemView.setOnClickListener(v -> {
            if (up) {
                onFolderClickListener.onFolderUp();
            } else if (folder) {
                onFolderClickListener.onFolderClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;

        ViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_name);
        }
    }
}

package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.PathUtils;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SetWallActivity;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.IntentUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.utils.RequestInterceptor;

/**
 * Grid adapter of downloaded images
 */
public class DownloadedAdapter extends AbstractDownloadAdapter<ImgObj, DownloadedAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {


    /**
     * Intent extra key under which the item's crop value is sent to SetWallActivity.
     */
    private static final String EXTRA_CROP = "crop";
    /**
     * Gets a RequestInterceptor network interceptor and a Keep-Alive header interceptor in the
     * constructor.
     */
    OkHttpClient picassoClient = new OkHttpClient();
    Picasso mPicasso;
    /**
     * Cell side in pixels: display width divided by the column count, e.g. 1080 / 3 = 360.
     * createHolder uses it for both width and height.
     */
    private final int width_item;
    /**
     * Columns per row, read from R.integer.count_column; bindView uses it to find the last row.
     */
    private final int countColumn;
    /**
     * Directory that the file URIs in fileUris point into.
     */
    String pathDownloadDir = PathUtils.getDownloadedPath();
    /**
     * Only bindView fills this list; the delete callback and onItemClick shrink it, and clear
     * empties it. Entry i is meant to describe the same image as mItems entry i.
     */
    ArrayList<String> fileUris = new ArrayList<>();
    /**
     * Directory searched for a <sid>.jpg preview before falling back to the network URL.
     */
    private final String pathFavDir;

    /**
     * May be null. It is told to load images when a null item is bound, and told when an image is
     * deleted or unliked.
     */
    private final LoadImagesListener mLoadImagesListener;

    @Override
    protected void bindView(final Holder holder, final ImgObj item, int position) {
        // A null entry stands for an image not yet loaded. The listener is asked to load from this
        // position, and the holder is returned untouched, so it keeps whatever it showed before.
        if (item == null) {
            if (mLoadImagesListener != null) {
                mLoadImagesListener.loadImages(position);
            }
            return;
        }

        holder.setPosition(position);
        // sizeH is the number of cells in the last row. With 10 items in 3 columns, 10 % 3 = 1, so
        // only position 9 qualifies; with 9 items the remainder is 0, which becomes 3, so
        // positions 6 to 8 qualify.
        int sizeH = getItemCount() % countColumn != 0 ? getItemCount() % countColumn : countColumn;
        if (position >= getItemCount() - sizeH) {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = 0;
            holder.root_item.requestLayout();
        }
        holder.setItem(item);
        // Cleared first so a recycled cell does not show the previous image while the new one
        // loads.
        holder.image.setImageBitmap(null);
        holder.box_like.setVisibility(View.VISIBLE);
        // The listener is detached before setChecked, so restoring the liked state does not run
        // onCheckedChanged and like or unlike the item again. It is reattached at the end of
        // bindView.
        holder.tgl_favorite.setOnCheckedChangeListener(null);
        holder.tgl_favorite.setChecked(LikeHelper.isLiked(item.getSid()));

        final File file = new File(pathFavDir, item.getSid() + ".jpg");
        try {
            // fileUris mirrors mItems by position with file URIs; a position bound before
            // lower ones leaves their entries null until they are bound.
            if (!fileUris.contains("file://" + pathDownloadDir + "/" + item.getSid() + ".jpg")) {
                while (fileUris.size() <= position) fileUris.add(null);
                // Padding with nulls makes set valid past the end: with 2 entries and position 4,
                // three nulls are added and then index 4 is set.
                fileUris.set(position, "file://" + pathDownloadDir + "/" + item.getSid() + ".jpg");
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        // The local preview is tried first. If Picasso fails to load it, the same cell retries
        // with the URL for the current imageQuality.
        if (file.exists()) {
            Picasso.with(getContext())
                    .load(file)
                    .into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.box_like.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            // The image is made visible on failure as well, since createHolder
                            // starts it as GONE.
                            holder.image.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                                    .into(holder.image, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.image.setVisibility(View.VISIBLE);
                                            holder.box_like.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            holder.image.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                    });
        } else {
            Picasso.with(getContext())
                    .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                    .into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.box_like.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.image.setVisibility(View.VISIBLE);
                        }
                    });
        }

        try {

                // From Q on, this button is R.id.btn_edit and opens the image for viewing; below Q
                // it is R.id.btn_delete and deletes the image after confirmation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    holder.btn_delete.setOnClickListener(v -> {
                        try {
                            // position is captured at bind time, so after removals elsewhere it
                            // can point at a different entry or past the end of fileUris.
                            Uri imageUri = PathUtils.getImageContentUri(getContext(), new File(Uri.parse(fileUris.get(position)).getPath()));

                            try {
                                // Viewing uses a content URI with a read grant. If starting it
                                // throws, a set-wallpaper intent for the same URI is tried, and if
                                // that also throws, a no_options toast is shown.
                                Intent editIntent = new Intent(Intent.ACTION_VIEW, imageUri);
                                editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                getContext().startActivity(editIntent);

                            } catch (Exception e) {
                                try {

                                    Intent setAs = IntentUtils.createIntentSetWallpaper(imageUri);
                                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    getContext().startActivity(setAs);

                                } catch (Exception e1) {
                                    try{
                                    CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getContext().getString(R.string.no_options), Toast.LENGTH_SHORT).show();
                                }catch (Exception e2){

                                    e2.printStackTrace();
                                }
                                    e1.printStackTrace();
                                }
                            }
                        } catch (IndexOutOfBoundsException ex) {
                            // Reached when fileUris has no entry at the captured position, e.g.
                            // after clear; the user sees the no_options toast.
                            try{
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getContext().getString(R.string.no_options), Toast.LENGTH_SHORT).show();
                        }catch (Exception e2){

                                e2.printStackTrace();
                            }
                            ex.printStackTrace();
                        }
                    });

                } else {
                    holder.btn_delete.setOnClickListener(v -> {
                        // Nothing is deleted until the user taps yes; cancel only dismisses the
                        // dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setPositiveButton(getContext().getString(R.string.yes), (dialog, which) -> {
                            dialog.dismiss();
                            // The item is marked as not downloaded before deleteDownload is asked
                            // to remove it.
                            item.setIs_downloaded(false);
                            // mItems and fileUris are changed only in the callback passed to
                            // deleteDownload, after the user confirms.
                            LoadedImgHelper.deleteDownload(getContext(), item, () -> {
                                // The bound is checked because the list may have shrunk since this
                                // listener captured position.
                                if (position < mItems.size())
                                    mItems.remove(position);

                                // A full redraw rebinds every cell, so each delete listener
                                // captures its new position.
                                notifyDataSetChanged();

                                if (mLoadImagesListener != null) mLoadImagesListener.deleteImage();

                                // Called with the item's sid after the grid is redrawn and the
                                // listener has been told.
                                LoadedImgHelper.deleteImage(item.getSid(), getContext());

                                try {
                                    // The bound is checked against fileUris itself, so the
                                    // last position's entry goes too.
                                    if (position < fileUris.size())
                                        fileUris.remove(position);
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            });
                        }).setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).setTitle(getContext().getString(R.string.warning)).setMessage(getContext().getString(R.string.dlg_msg_delete_downloaded)).create();
                        alertDialog.show();
                    });
                }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The tag carries the holder, and through it the current item, to onCheckedChanged.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);

    }


    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View v) {
        Holder holder = new Holder(v);
        // Hands this adapter to the new holder as its GeneralRecyclerAdapter.ClickListener.
        holder.setClickListener(this);
        // The cell is made square with width_item on both sides. The image stays GONE until a
        // Picasso callback shows it.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        holder.image.setVisibility(View.GONE);
        holder.box_like.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.item_downloaded_image_grid;
    }

    /**
     * Starts LoadedImgHelper's downloaded check, then reads the preview directory and the column
     * count. The column count is read again for width_item, so both use the same resource value.
     */
    public DownloadedAdapter(Context context, final LoadImagesListener listener) {
        super(context);
        this.mLoadImagesListener = listener;
        LoadedImgHelper.startCheckingDownloaded(context);
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        countColumn = context.getResources().getInteger(R.integer.count_column);
        // Requests through picassoClient pass RequestInterceptor at the network level and get a
        // Connection: Keep-Alive header from the application interceptor.
        picassoClient.networkInterceptors().add(new RequestInterceptor());
        picassoClient.interceptors().add(chain -> {
            Request keepAliveRequest = chain.request().newBuilder()
                    .addHeader("Connection", "Keep-Alive").build();
            return chain.proceed(keepAliveRequest);
        });
        Point size = DisplayUtils.getDisplaySize(context);
        mPicasso = PicassoHelper.getInstance().getPicasso();
        width_item = size.x / getContext().getResources().getInteger(R.integer.count_column);
    }


    /**
     * Opens the clicked image in SetWallActivity when its downloaded file still exists; otherwise
     * it drops the entry and tells the user the wallpaper cannot be set.
     */
    @Override
    public void onItemClick(int position, View v) {
        try {
            // fileUris.get throws when position has no entry; the catch below logs it and
            // shows a toast.
            if (position >= 0 && fileUris.get(position) != null) {
                Uri uri = Uri.parse(fileUris.get(position));
                File file = new File(Uri.parse(fileUris.get(position)).getPath());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the file URI is replaced by a content URI from PathUtils, which
                    // may be null. The existence check still uses the original file path.
                    uri = PathUtils.getImageContentUri(getContext(), new File(uri.getPath()));
                }

                if (uri != null && file.exists()) {
                    final Intent setWallActivity = new Intent(getContext(), SetWallActivity.class);
                    setWallActivity.setData(uri);
                    // The crop value comes from mItems at the same position. If mItems has no
                    // entry there, the call throws and ends in the catch below.
                    setWallActivity.putExtra(EXTRA_CROP, mItems.get(position).crop);
                    setWallActivity.putExtra("downActivity", false);
                    getContext().startActivity(setWallActivity);
                } else {

                    // The file is missing, so the entry is dropped from mItems if it is still
                    // there.
                    if (position < mItems.size())
                        mItems.remove(position);

                    // No bound check is needed here because fileUris.get(position) has already
                    // succeeded above.
                    fileUris.remove(position);

                    // Re-check the downloaded images
                    LoadedImgHelper.startCheckingDownloaded(getContext());

                    notifyDataSetChanged();

                    final String msg = getContext().getString(R.string.not_found)
                            + ". " + getContext().getString(R.string.not_install_wall);
                    CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any failure above ends here with a short not_install_wall toast; the toast call is
            // guarded as well.
            e.printStackTrace();
            try{
            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getContext().getString(R.string.not_install_wall), Toast.LENGTH_SHORT).show();
        }catch (Exception e1){
        e1.printStackTrace();
        }
        }

    }

    /**
     * Initialisation of data in adapter
     */
    public void initData(final List<ImgObj> data, final int scrollState) {
        // Pages are appended, not swapped in, so call clear first to start over. A null list
        // leaves the adapter unchanged.
        if (data != null) {
            mItems.addAll(data);
            // The grid is redrawn for every page, whatever the list's scroll state.
            notifyDataSetChanged();
        }
    }

    /**
     * Empties both lists without notifying the RecyclerView, so the caller must redraw or add data
     * through initData.
     */
    public void clear() {
        mItems.clear();
        fileUris.clear();
    }

    /**
     * Holds the cell's views plus the bound item and its position; bindView sets position on every
     * bind.
     */
    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {

        ImgObj item;
        RelativeLayout box_like;
        RelativeLayout root_item;
        Button btn_delete;
        public int position;
        ImageView image;
        TextView text;

        ToggleButton tgl_favorite;

        public Holder(View itemView) {
            super(itemView);
            // From Q on, this field holds R.id.btn_edit, and below Q it holds R.id.btn_delete,
            // matching the two listeners bindView sets. Either way the button is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                btn_delete = itemView.findViewById(R.id.btn_edit);
            } else {
                btn_delete = itemView.findViewById(R.id.btn_delete);
            }
            btn_delete.setVisibility(View.VISIBLE);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            root_item = itemView.findViewById(R.id.root_item);
            box_like = itemView.findViewById(R.id.box_like);
            tgl_favorite = itemView.findViewById(R.id.tgl_favorite);
        }

        /**
         * To easy find of every item in adapter
         */
        public void setPosition(int position) {
            this.position = position;
        }


        public void setItem(ImgObj item) {
            this.item = item;
        }
    }


    @Override
    public String getCustomStringForElement(int element) {
        // Returns the element index as text, e.g. 42 gives "42".
        return String.valueOf(element);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons whose tag is not a Holder were not set up by bindView and are ignored.
        if (buttonView.getTag() == null || !(buttonView.getTag() instanceof Holder))
            return;

        Holder holder = (Holder) buttonView.getTag();
        ImgObj item = holder.item;

        // Liking also saves what holder.image currently shows. Unliking tells the listener but
        // leaves the item in this grid.
        item.liked(isChecked);
        if (isChecked) {
            LikeHelper.like(getContext(), item);
            // Save image in the like folder
            LikeHelper.saveImage(holder.image, item.getSid(), getContext());
        } else {
            LikeHelper.unLike(getContext(), item);
            if (mLoadImagesListener != null) mLoadImagesListener.deleteImage();
        }

    }

}

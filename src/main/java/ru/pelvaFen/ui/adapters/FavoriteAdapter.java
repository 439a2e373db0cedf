/*
 * Shows favorite images as a grid of square cells whose favorite toggles all start checked. Each
 * preview comes from a non-empty <sid>.jpg in the favorite preview directory when one is present,
 * and from the image URL otherwise. A click publishes mItems to PreviewImageActivity.mItemsArray
 * and forwards the position to the IItemListener. Unchecking a toggle unlikes the item, deletes
 * its saved preview and removes it from the grid.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.IItemListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

public class FavoriteAdapter extends AbstractDownloadAdapter<ImgObj, FavoriteAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {

    /**
     * Cell side: display width divided by the column count, e.g. 1440 / 4 = 360 px, applied to
     * both width and height in createHolder.
     */
    private final int width_item;
    OkHttpClient picassoClient = new OkHttpClient();
    Picasso mPicasso;
    private final int countColumn;
    private final String pathFavDir;
    /**
     * May be null; when set, it receives item clicks.
     */
    private final IItemListener mIItemListener;
    /**
     * May be null; it is told after an item is unliked and removed.
     */
    private final LoadImagesListener mLoadImagesListener;

    @Override
    protected void bindView(final Holder holder, final ImgObj item, int position) {
        // Same last-row rule as in DownloadedAdapter. With 7 items in 2 columns, 7 % 2 = 1, so
        // only position 6 gets the MainActivity.mAdsHeight bottom margin; every other cell is
        // reset to 0 because recycled views keep their old margins.
        int sizeH = getItemCount() % countColumn != 0 ? getItemCount() % countColumn : countColumn;
        if (position >= getItemCount() - sizeH) {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = 0;
            holder.root_item.requestLayout();
        }
        holder.setItem(item);
        holder.setPosition(position);
        holder.image.setImageBitmap(null);
        // Detached before setChecked(true) so that binding does not fire onCheckedChanged. Every
        // item here is a favorite, so the toggle always starts checked.
        holder.tgl_favorite.setOnCheckedChangeListener(null);
        holder.box_like.setVisibility(View.VISIBLE);
        holder.tgl_favorite.setChecked(true);

        File file = new File(pathFavDir, item.getSid() + ".jpg");
        // A zero-length file counts as missing and goes straight to the URL. A file that exists
        // but fails to load retries with the URL in onError.
        if (file.exists() && file.length() > 0) {
            Picasso.with(getContext())
                    .load(file)
                    .into(holder.image, new Callback() {

                        @Override
                        public void onSuccess() {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.box_like.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            // Made visible even on failure, since createHolder starts the image as
                            // GONE.
                            holder.image.setVisibility(View.VISIBLE);
                            Picasso.with(getContext())
                                    .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                                    .into(holder.image, new Callback() {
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
                    .into(holder.image, new Callback() {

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


        // The holder tag lets onCheckedChanged find the item and its last bound position.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);
    }

    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View v) {
        Holder holder = new Holder(v);

        holder.setClickListener(this);
        // Square cell of width_item; the image stays hidden until a Picasso callback shows it.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        holder.image.setVisibility(View.GONE);
        holder.box_like.setVisibility(View.VISIBLE);
        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.item_favorite_grid;
    }

    public FavoriteAdapter(Context context, final LoadImagesListener listener, final IItemListener fragment) {
        super(context);
        this.mLoadImagesListener = listener;
        this.mIItemListener = fragment;
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        Point size = DisplayUtils.getDisplaySize(context);
        // Adds a Connection: Keep-Alive header to each request made through picassoClient.
        picassoClient.interceptors().add(chain -> {
            Request keepAliveRequest = chain.request().newBuilder()
                    .addHeader("Connection", "Keep-Alive").build();
            return chain.proceed(keepAliveRequest);
        });
        mPicasso = PicassoHelper.getInstance().getPicasso();
        int x = size.x;
        countColumn = context.getResources().getInteger(R.integer.count_column);
        width_item = x / getContext().getResources().getInteger(R.integer.count_column);
    }

    @Override
    public void onItemClick(int position, View v) {
        // Assigns the same list object, not a copy, so later changes to mItems are also seen
        // through mItemsArray.
        PreviewImageActivity.mItemsArray = mItems;

        // The listener is skipped when it is absent or when the position is past the end of
        // mItems.
        if (mIItemListener != null && position < mItems.size())
            this.mIItemListener.onItemSelected(position, v);
    }

    /**
     * Initialisation of data in adapter
     */
    public void initData(final List<ImgObj> data, final int offset, final int limit, final int scrollState) {
        // Appends the page whatever the offset and limit are; a null list changes nothing.
        if (data != null) {
            mItems.addAll(data);
            // The grid is redrawn for every page, the first (offset 0) and any later one, as in
            // DownloadedAdapter.
            notifyDataSetChanged();
        }
    }

    /**
     * Empties mItems without notifying the RecyclerView, so the caller must redraw or refill
     * through initData.
     */
    public void clear() {
        mItems.clear();
    }

    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {

        ImgObj item;
        public int position;
        ImageView image;
        TextView text;
        RelativeLayout root_item;
        RelativeLayout box_like;
        ToggleButton tgl_favorite;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            root_item = itemView.findViewById(R.id.root_item);
            box_like = itemView.findViewById(R.id.box_like);
            tgl_favorite = itemView.findViewById(R.id.tgl_favorite);
        }


        public void setItem(ImgObj item) {
            this.item = item;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    @Override
    public String getCustomStringForElement(int element) {
        return String.valueOf(element);
    }

    /**
     * Only redraws, and only for an index inside mItems: with 5 items, index 4 redraws and index 5
     * does nothing.
     */
    public void delete(int currentImageIndex) {
        if (mItems.size() > currentImageIndex) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getTag() == null || !(buttonView.getTag() instanceof Holder))
            return;

        Holder holder = (Holder) buttonView.getTag();
        ImgObj item = holder.item;

        // Checking likes the item and saves the image currently shown in holder.image.
        item.liked(isChecked);
        if (isChecked) {
            LikeHelper.like(getContext(), item);
            // Save image in the like folder
            LikeHelper.saveImage(holder.image, item.getSid(), getContext());
        } else {
            LikeHelper.unLike(getContext(), item);
            LikeHelper.deleteImage(item.getSid());
            // holder.position comes from the last bind, so the check keeps a stale position past
            // the end from throwing. The full redraw that follows rebinds every cell with fresh
            // positions.
            if (holder.position < mItems.size()) {
                mItems.remove(holder.position);
            }
            notifyDataSetChanged();

            if (mLoadImagesListener != null) mLoadImagesListener.deleteImage();
        }

    }
}

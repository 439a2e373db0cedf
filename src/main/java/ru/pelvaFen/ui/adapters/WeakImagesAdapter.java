/*
 * Backs a paged image grid: mItems maps a page key (position divided by the inherited size) to a
 * map of slot to ImgObj. initData and putData fill that map, while getItemCount reports max, so
 * cells can be bound before their page arrives. bindView asks the LoadImagesListener for missing
 * pages, both ahead of the scroll and for the bound position. It then fills the like, rating and
 * download figures from LikeHelper and RateHelper and loads the picture with Picasso, trying a
 * saved file first for types 1 and 2. The favorite toggle reaches onCheckedChanged through the
 * holder stored as its tag, and a click hands the same page map to PreviewImageActivity.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * Type codes drive the behavior: 2 shows a delete button and reads saved files, 1 also tries saved
 * files first, and 0, 1, 3 and 4 show the favorite toggle. Pages in mItems are keyed by position
 * divided by size.
 */
public class WeakImagesAdapter
        extends WeakRecyclerAdapter<Integer, ImgObj, WeakImagesAdapter.Holder>
        implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {

    /**
     * Mode selector compared against 0 to 4 in bindView and onItemClick; it decides the image
     * source, which buttons show and the type extra sent to the preview.
     */
    private final int type;
    /**
     * Width in pixels from R.dimen.width_item; when it is larger than width_item the cell has too
     * little room for both the rate and download boxes, so the download count is hidden.
     */
    private final float needWidthForFullIcons;
    /**
     * Request parameters forwarded to the preview; onItemClick overwrites spn with the clicked
     * page key before sending them.
     */
    private final ReqImages mReqImages;
    private final IImagePreviewListener mIImagePreviewListener;
    private final IRateImageListener mIRateImageListener;
    private final LoadImagesListener mLoadImagesListener;
    /**
     * Total number of grid positions reported by getItemCount; set by setMax or initData and never
     * derived from the loaded pages.
     */
    private int max;
    /**
     * Side of each square cell in pixels, computed once in the constructor.
     */
    private final int width_item;
    private final int countColumn;
    /**
     * Directory checked for saved small previews named by sid plus .jpg.
     */
    private final String pathFavDir;
    private IItemListener mIItemListener;

    public WeakImagesAdapter(Context context,
                             LoadImagesListener loadImagesListener,
                             ReqImages reqImages,
                             int type,
                             IImagePreviewListener imagePreviewListener,
                             IRateImageListener rateListener) {
        super(context);
        this.type = type;
        this.mIImagePreviewListener=imagePreviewListener;
        this.mLoadImagesListener = loadImagesListener;
        this.mIRateImageListener=rateListener;
        this.mReqImages=reqImages;

        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(context);

        final Point point = DisplayUtils.getDisplaySize(context);
        countColumn = context.getResources().getInteger(R.integer.count_column);
        needWidthForFullIcons=context.getResources().getDimension(R.dimen.width_item);
        int widthDisplay;
        // On a landscape tablet whose layout is not the drawer variant, 250dp is taken off the
        // screen width before it is split into columns; in every other case the full width is
        // used.
        if (!getContext().getResources().getBoolean(R.bool.is_drawer_layout)
                && context.getResources().getBoolean(R.bool.isTablet)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthDisplay=point.x-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getContext().getResources().getDisplayMetrics());

        } else {
            widthDisplay=point.x;
        }
        // Example: a 1080px wide display with count_column 3 gives 360px cells; integer division
        // drops any leftover pixels.
        width_item = widthDisplay / getContext().getResources().getInteger(R.integer.count_column);
    }

    @Override
    public int getLayout() {
        return R.layout.item_image_grid;
    }

    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View v) {
        Holder holder = new Holder(v);
        holder.setClickListener(this);
        // Cells are forced square with the precomputed width, so their height equals their width
        // whatever the layout file says.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        holder.box_like.setVisibility(View.GONE);
        return holder;
    }

    @Override
    protected void bindView(final Holder holder, final ImgObj item, final int position) {
        // Resets each state view first because holders are recycled and may still show the
        // previous item's bitmap, error icon or badge.
        holder.preloading.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        holder.box_like.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);

        holder.ic_file_downloaded.setVisibility(View.GONE);

            // Prefetch that looks 50 positions ahead and, if that page key has no map yet, asks
            // the listener to load it. Example with size 30 and position 20: _iAsk is 70, giving
            // page 2; if mItems has no key 2, loadImages(70) is called.
            int _iAsk=position+50;
            int _indexSpanReq=_iAsk/(size);
            HashMap<Integer,ImgObj> _itemsMap = mItems.get(_indexSpanReq);
            if (_itemsMap==null) {
                if (mLoadImagesListener != null) {
                    mLoadImagesListener.loadImages(_iAsk);
                }
            }

            // A position whose item is not loaded yet requests its own position and returns,
            // leaving the preloading view visible until a later rebind; the rest of the method
            // relies on a non-null item.
            if (item == null) {
                if (mLoadImagesListener != null) {
                    mLoadImagesListener.loadImages(position);
                }
                return;
            }

            // Positions in the last row get a bottom margin equal to the ad height. The last row
            // holds max % countColumn cells, or a full countColumn when that remainder is 0.
            // Example: max 10 with 3 columns leaves remainder 1, so only position 9; max 9 gives
            // positions 6 to 8.
            if (position >= getItemCount() - ((getItemCount() % countColumn) != 0 ? (getItemCount() % countColumn) : countColumn)) {
                ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = MainActivity.mAdsHeight;
                holder.root_item.requestLayout();
            } else {
                ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = 0;
                holder.root_item.requestLayout();
            }
            holder.setItem(item);
            // The listener is removed before setChecked below so that restoring the saved state
            // does not run onCheckedChanged and like or unlike the image again.
            holder.tgl_favorite.setOnCheckedChangeListener(null);
            holder.image.setVisibility(View.VISIBLE);
            holder.box_count_downloads.setVisibility(View.VISIBLE);
        if (!SettingsHelper.isSimplifiedMode(getContext())) {
            holder.count_down.setText(String.valueOf(item.getDown()));

            // The orange star marks an image with a positive vote or a nonzero rate stored locally
            // by RateHelper.
            if (item.getVote() <= 0 && RateHelper.getRate(item.getSid()) == 0) {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_white);
            } else {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_orange);
            }
            // Like count shown: a local like that is not yet synced adds one to the server count,
            // and a synced like with a server count of 0 is shown as 1. Example: like 4 unsynced
            // shows 5; like 0 synced shows 1.
            ImgObj itemLike= LikeHelper.mItems.get(item.getSid());
            if (itemLike != null && itemLike.is_liked()) {
                holder.tgl_favorite.setChecked(itemLike.is_liked());
                if(itemLike.getLike_sync_status()==ImgObj.SYNC_STATUS_NOT_SYNC){
                    holder.count_like.setText(String.valueOf((item.getLike() + 1)));
                }
                else{
                    holder.count_like.setText(String.valueOf((item.getLike() == 0 ? item.getLike() + 1 : item.getLike())));
                }

            } else {
                holder.tgl_favorite.setChecked(false);
                holder.count_like.setText(String.valueOf(item.getLike()));
            }

            holder.box_rate.setOnClickListener(v -> {
                if (mIRateImageListener != null) {
                    mIRateImageListener.openRateDialog(item);

                }
            });

                // Text precedence, with later lines winning: top first, then a nonzero local rate
                // to one decimal, then the vote when top is 0 and vote is positive, else 0 when
                // both are 0. Example: top 0, vote 4 and local rate 3.5 end as 4.0.
                if (!SettingsHelper.isViewRate(getContext())) {
                    holder.info_rating.setText(String.valueOf(item.getTop()));

                    if(RateHelper.getRate(item.getSid())!=0f){
                        holder.info_rating.setText(String.format(Locale.US, "%.1f",RateHelper.getRate(item.getSid())));
                    }
                    if (item.getTop() == 0 && item.getVote() > 0) {
                        holder.info_rating.setText(String.format(Locale.US, "%.1f",Double.valueOf(item.getVote())));
                    } else {
                        if (item.getTop() == 0 && item.getVote() == 0) {
                            holder.info_rating.setText("0");
                        }
                    }
                } else {
                    holder.info_rating.setVisibility(View.GONE);
                }
        } else {
            holder.box_like.setVisibility(View.GONE);
        }

        Callback callback;
        // Types 1 and 2 prefer the saved copy in pathFavDir; the network URL is used only when
        // that file is missing or fails to load.
        if (type == 2 || type == 1) {
            File localImg;
            localImg = new File(pathFavDir, item.getSid() + ".jpg");
            if (localImg.exists()) {
                callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.preloading.setVisibility(View.GONE);
                        holder.error.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.image.setVisibility(View.VISIBLE);
                        // Falls back to the network copy at the current imageQuality when the
                        // saved file cannot be loaded; this path reports nothing to
                        // DomainReserveHelper.
                        Picasso.with(getContext()).load(String.format(DomainHelper.getUrl(getContext(),FonApplication.imageQuality, item.getSid()))).into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.GONE);
                                holder.image.setVisibility(View.VISIBLE);
                                holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.image.setVisibility(View.GONE);
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                Picasso.with(getContext()).load(localImg).into(holder.image, callback);

            } else {
                callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                        holder.preloading.setVisibility(View.GONE);
                        holder.error.setVisibility(View.GONE);
                        // A successful network load resets DomainReserveHelper, and onError below
                        // calls trackError, so it sees each result from this branch.
                        DomainReserveHelper.getInstance(getContext()).reset();
                    }

                    @Override
                    public void onError() {
                        holder.image.setVisibility(View.GONE);
                        holder.preloading.setVisibility(View.GONE);
                        holder.error.setVisibility(View.VISIBLE);
                        DomainReserveHelper.getInstance(getContext()).trackError();
                    }
                };
                Picasso.with(getContext()).load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())).into(holder.image, callback);
            }
        } else {
            // The remaining types load through the shared PicassoHelper instance at high priority,
            // and on success they show the downloaded badge for images LoadedImgHelper reports as
            // saved.
            callback = new Callback() {
                @Override
                public void onSuccess() {

                        if (type != 2 && type != 1) {

                        if (LoadedImgHelper.isDownloaded(item) ) {
                            holder.ic_file_downloaded.setVisibility(View.VISIBLE);
                        } else {
                            holder.ic_file_downloaded.setVisibility(View.GONE);
                        }
                    } else {
                        holder.ic_file_downloaded.setVisibility(View.GONE);
                    }

                        holder.image.setVisibility(View.VISIBLE);

                        if (!SettingsHelper.isSimplifiedMode(getContext())) {
                            holder.box_like.setVisibility(View.VISIBLE);
                        } else {
                            holder.box_like.setVisibility(View.GONE);
                        }
                    if (!SettingsHelper.isSimplifiedMode(getContext())) {
                        holder.box_like.setVisibility(View.VISIBLE);
                    } else {
                        holder.box_like.setVisibility(View.GONE);
                    }

                    holder.preloading.setVisibility(View.GONE);
                    holder.error.setVisibility(View.GONE);
                    holder.root_item.requestLayout();
                    holder.root_item.invalidate();
                    DomainReserveHelper.getInstance(getContext()).reset();
                }

                @Override
                public void onError() {
                    holder.image.setVisibility(View.GONE);
                    holder.preloading.setVisibility(View.GONE);
                    holder.error.setVisibility(View.VISIBLE);
                    DomainReserveHelper.getInstance(getContext()).trackError();
                }
            };
            PicassoHelper.getInstance().getPicasso().load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())).priority(Picasso.Priority.HIGH).into(holder.image, callback);
        }

        // The holder is stored as the toggle's tag so onCheckedChanged can reach the bound item
        // and views; the listener is attached only after the checked state above was restored.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);
        // Clicks on the wider box are forwarded to the toggle, which flips it and so also reaches
        // onCheckedChanged.
        holder.box_tgl_favorite.setOnClickListener(v -> holder.tgl_favorite.performClick());

        // Type 2 lists downloaded images: the favorite toggle and like count are hidden, and
        // btn_delete asks for confirmation before deleting.
        if (type == 2) {
            holder.tgl_favorite.setVisibility(View.GONE);
            holder.count_like.setVisibility(View.GONE);

            holder.btn_delete.setOnClickListener(v ->

                    new AlertDialog.Builder(getContext())
                            .setPositiveButton(getContext().getString(R.string.yes), (dialog, which) -> {
                                dialog.dismiss();
                                // The flag is cleared before deleteDownload so the filter in its
                                // callback drops this item from its page.
                                item.setIs_downloaded(false);
                                LoadedImgHelper.deleteDownload(getContext(), item, () -> {
                                    // Rebuilds mItems up to the deleted item's page: earlier pages
                                    // are copied as they are, that page keeps only entries still
                                    // marked downloaded, and later pages are not carried over. The
                                    // position used is the one captured when this cell was bound.
                                    int _index_span=position/(size);
                                    item.setIs_downloaded(false);
                                    HashMap<Integer, HashMap<Integer, ImgObj>> sortedMap = new HashMap<>();
                                    for (int _i = 0; _i <= _index_span; _i++) {
                                        if (_index_span == _i) {
                                            Iterator it = mItems.get(_i).entrySet().iterator();
                                            HashMap<Integer, ImgObj> _map = new HashMap<>();

                                            while (it.hasNext()) {

                                                HashMap.Entry<Integer, ImgObj> pair = (HashMap.Entry<Integer, ImgObj>) (it.next());
                                                // The kept items retain their original slot
                                                // numbers, the keys of the page.
                                                if (pair.getValue() != null)
                                                    if (pair.getValue().is_downloaded())
                                                        _map.put(pair.getKey(), pair.getValue());
                                            }
                                            sortedMap.put(_i, _map);
                                        } else {
                                            sortedMap.put(_i, mItems.get(_i));
                                        }
                                    }
                                    // The rebuilt map replaces mItems and the whole grid is
                                    // refreshed; the image file is removed afterwards through
                                    // deleteImage.
                                    this.mItems = sortedMap;
                                    notifyDataSetChanged();

                                    LoadedImgHelper.deleteImage(item.getSid(),getContext());

                                });


                            }) // удалить и обновить
                            .setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                            .setTitle(getContext().getString(R.string.warning))
                            .setMessage(getContext().getString(R.string.dlg_msg_delete_downloaded))
                            .create()
                            .show());
        } else {

            // Types 0, 1, 3 and 4 hide the delete button and show the toggle; any other value
            // leaves those views as the layout or an earlier binding left them.
            if (type == 1 || type == 0 || type == 3 || type == 4) {
                holder.btn_delete.setVisibility(View.GONE);
                holder.tgl_favorite.setVisibility(View.VISIBLE);
                holder.count_like.setVisibility(View.VISIBLE);

                // Narrow cells move the rate box to the right edge and hide the download count;
                // wider cells center the rate box and put the download count on the right. Rules
                // are added to the existing layout params of the recycled view.
                if (needWidthForFullIcons > width_item) {
                    RelativeLayout.LayoutParams lparams;
                    lparams = ((RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams());
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lparams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.box_count_downloads.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams lparams;
                    lparams = ((RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams());
                    lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lparams = ((RelativeLayout.LayoutParams) holder.box_count_downloads.getLayoutParams());
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lparams.addRule(RelativeLayout.CENTER_VERTICAL);
                    holder.box_count_downloads.setVisibility(View.VISIBLE);
                }

            }
        }

        // Redraws the cell after the visibility and layout changes above.
        holder.root_item.invalidate();
    }

    @Override
    public void onItemClick(int position, View v) {
        // The clicked page key goes into the request, and the preview also gets the position, the
        // total max and, through the static field below, the adapter's page map.
        mReqImages.spn = position / (size);
        Intent i = new Intent(getContext(), PreviewImageActivity.class);
        i.putExtra("position", position);
        i.putExtra("max", max);
        i.putExtra("request_params", mReqImages);
        // Type extra mapping: 1 and 2 pass through, 0 and 3 become 0, and 4 or any other value
        // adds no type extra.
        if (type == 1) {
            i.putExtra("type", 1);
        } else if (type == 2) {
            i.putExtra("type", 2);
        }
        if (type == 3 || type == 0) {
            i.putExtra("type", 0);
        }
        // The preview receives the same map instance, not a copy, taken at click time; a later
        // setData or delete rebuild replaces mItems here but not in the preview.
        PreviewImageActivity.mItems = mItems;

        // A preview listener takes over the launch when present; without one the adapter starts
        // the activity from its own context.
        if (mIImagePreviewListener != null) {
            mIImagePreviewListener.showImagePreview(i);
        } else {
            getContext().startActivity(i);
        }

        if (mIItemListener != null) {
            mIItemListener.onItemSelected(position);
        }
    }

    /**
     * Counts every position up to max rather than the loaded items, so cells can be bound before
     * their page arrives, which is the null-item case in bindView.
     */
    @Override
    public int getItemCount() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }
    /**
     * Replaces or adds the page for offset/size and updates max. A refresh happens only when
     * scrollState is SCROLL_STATE_IDLE; otherwise the caller must notify. A null data argument
     * still updates max.
     */
    public void initData(HashMap<Integer, ImgObj> data, int offset, int _max, int firstVisiblePosition, int scrollState) {
        this.max = _max;

        if (data != null) {
            // The offset divided by size gives the page key; with size 30, offsets 60 and 75 both
            // map to key 2, and the later call replaces the earlier page.
            int _index_span = offset / (size);
            this.mItems.put(_index_span, data);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                notifyDataSetChanged();
        }

    }

    /**
     * Stores a page the same way initData does but leaves max untouched; unless the scroll state
     * is idle, no refresh is triggered here.
     */
    public void putData(HashMap<Integer, ImgObj> data, int offset, int scrollState) {

        if (data != null) {
            int _index_span = offset / (size);
            this.mItems.put(_index_span, data);
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
                notifyDataSetChanged();
        }

    }

    @Override
    public String getCustomStringForElement(int element) {
        return String.valueOf(element);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedTgl) {

        // Acts only on toggles tagged with a Holder by bindView; the holder's item is the one it
        // was last bound to.
        if (buttonView.getTag() != null && buttonView.getTag() instanceof Holder) {
            Holder holder = (Holder) buttonView.getTag();
            ImgObj item = holder.item;
            item.liked(isCheckedTgl);

            // Liking also passes the currently displayed ImageView and the sid to
            // LikeHelper.saveImage; unliking calls deleteImage for the same sid.
            if (isCheckedTgl) {
                LikeHelper.like(getContext(), item);

                    LikeHelper.saveImage(holder.image,item.getSid(),getContext());

            } else {
                LikeHelper.unLike(getContext(), item);
                LikeHelper.deleteImage(item.getSid());
            }

            // The count is recomputed from LikeHelper's state after the change, with the same rule
            // as in bindView.
            ImgObj itemLike= LikeHelper.mItems.get(item.getSid());

            if (itemLike != null && itemLike.is_liked()) {

                if(itemLike.getLike_sync_status()==ImgObj.SYNC_STATUS_NOT_SYNC) {
                    holder.count_like.setText(String.valueOf(item.getLike() + 1));
                }
                else{
                    holder.count_like.setText(String.valueOf(item.getLike() == 0 ? item.getLike() + 1 : item.getLike()));
                }
            } else {
                holder.count_like.setText(String.valueOf(item.getLike()));
            }

        }
    }

    /**
     * Drops every page but keeps max, so getItemCount still reports the old total until setMax or
     * initData changes it.
     */
    public void clear() {
        this.mItems.clear();
    }

    /**
     * Adopts the given map itself as mItems, so changes made through either reference are shared.
     */
    public void setData(HashMap<Integer, HashMap<Integer, ImgObj>> savedMapForCurrentPageApp) {
        this.mItems = savedMapForCurrentPageApp;
    }

    /**
     * Number of loaded pages, not of images.
     */
    public int getSize() {
        return mItems.size();
    }

    public void setIItemListener(IItemListener listener) {
        this.mIItemListener = listener;
    }

    /**
     * Returns the live page map, not a copy.
     */
    public HashMap<Integer, HashMap<Integer, ImgObj>> getItems() {
        return mItems;
    }

    /**
     * Caches the views of one grid cell and the ImgObj last bound to it; bindView sets item only
     * when an item is present.
     */
    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {
        Button btn_delete;
        ImageView image;
        TextView text, preloading;
        ImageView error;
        TextView count_like;
        RelativeLayout root_item, box_like;
        ImgObj item;
        LinearLayout box_count_downloads;
        TextView count_down;
        ImageView ic_rating;
        TextView info_rating;
        LinearLayout box_rate;
        LinearLayout box_favorite;
        LinearLayout box_tgl_favorite;
        ImageView ic_file_downloaded;
        ToggleButton tgl_favorite;

        public Holder(View itemView) {
            super(itemView);
            btn_delete = itemView.findViewById(R.id.btn_delete);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
            preloading = itemView.findViewById(R.id.preloading);
            error = itemView.findViewById(R.id.error);
            count_like = itemView.findViewById(R.id.count_like);
            root_item = itemView.findViewById(R.id.root_item);
            box_like = itemView.findViewById(R.id.box_like);
            box_count_downloads = itemView.findViewById(R.id.box_count_downloads);
            count_down = itemView.findViewById(R.id.count_down);
            ic_rating = itemView.findViewById(R.id.ic_rating);
            info_rating = itemView.findViewById(R.id.info_rating);
            box_rate = itemView.findViewById(R.id.box_rate);
            box_favorite = itemView.findViewById(R.id.box_favorite);
            box_tgl_favorite = itemView.findViewById(R.id.box_tgl_favorite);
            ic_file_downloaded = itemView.findViewById(R.id.ic_file_downloaded);
            tgl_favorite = itemView.findViewById(R.id.tgl_favorite);
        }

        public void setItem(ImgObj item) {
            this.item = item;

        }

    }

    /**
     * Called after the preview for a clicked position has been requested.
     */
    public interface IItemListener {
        void onItemSelected(int position);
    }
}

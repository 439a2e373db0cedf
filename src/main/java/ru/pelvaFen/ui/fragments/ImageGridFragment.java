/*
 * Shows a paged, endless list of images fetched over HTTP with the search parameters passed in as
 * fragment arguments. onCreate copies the arguments into fields, and setupAdapterWithViewPager
 * builds a WeakImagesAdapter around them. loadData then fetches a page and hands it to the adapter
 * through initData, while loadNext adds later pages through putData. Failed or empty loads
 * schedule a retry of loadData five seconds later through mHandler. Static state is shared with
 * other code: isBestWallpaper, MainActivity.mPos, MainActivity.mWarning and Constants.PACKAGE.
 * EventBus events are received from onResume until onDestroyView and trigger reloads or redraws.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.LoadedBox;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.dialogs.RateDialogFragment;
import ru.pelvaFen.ui.events.ClearData;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.events.TabChangedMessageEvent;
import ru.pelvaFen.ui.events.UpdateRandEvent;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.widgets.CustomToast;
import ru.pelvaFen.utils.Constants;

/**
 * Image list and its processing
 */
public class ImageGridFragment extends AbstractGridFragment
        implements LoadImagesListener, SwipeRefreshLayout.OnRefreshListener, LoadedBox.IErrorListener, IRateImageListener, RateDialogFragment.RateListener {

    public static final String TAG = "ImageGridFragment";

    /**
     * Static, so it is shared by every instance in the process. loadData clears it after
     * auto-opening the pinned image once, so no later instance opens its sid this way.
     */
    public static boolean isBestWallpaper = true;

    /**
     * Request parameters copied from the arguments in onCreate and passed as they stand to
     * RequestHelper.getSearchData. Only spn is rewritten later, by loadData and loadNext. tip also
     * picks the behaviour for the "sch" and "color" modes, compared ignoring case.
     */
    protected int type;
    protected String tip;
    protected int top; // selected tab
    protected String sch;
    protected int spn; // offset
    protected String rzr;
    protected String color;
    protected int nrzr;
    protected String size;
    protected String sort;
    protected String rate;

    /**
     * Image pinned to the first slot of the first loaded page. onCreate refreshes its liked flag
     * from LikeHelper.
     */
    protected ImgObj sid;

    protected WeakImagesAdapter mAdapter;

    protected IImagePreviewListener mImagePreviewListener;

    /**
     * Read from the arguments key "is_rand_start" and written to saved state under the same key.
     * It is forced to true whenever top is 3.
     */
    protected boolean isRandStart = false;

    /**
     * Adapter position last reported by the adapter's item listener, or -1 for none. onResume
     * redraws that one item and resets it.
     */
    private int mLastPosition = -1;

    /**
     * Packs every parameter into a Bundle under the same keys onCreate reads back. This variant
     * pins no image.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, int nrzr, String size, String sort, String rate) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tip", tip);
        args.putInt("top", top);
        args.putString("sch", sch);
        args.putInt("spn", spn);
        args.putString("rzr", rzr);
        args.putString("color", color);
        args.putInt("nrzr", nrzr);
        args.putString("size", size);
        args.putString("sort", sort);
        args.putString("rate", rate);
        Fragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the first variant but adds a pinned image under "sid", which loadData places at the
     * page offset.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, int nrzr, String size, String sort, String rate, ImgObj sid) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tip", tip);
        args.putInt("top", top);
        args.putString("sch", sch);
        args.putInt("spn", spn);
        args.putString("rzr", rzr);
        args.putString("color", color);
        args.putInt("nrzr", nrzr);
        args.putString("size", size);
        args.putString("sort", sort);
        args.putString("rate", rate);
        args.putParcelable("sid", sid);
        Fragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Omits nrzr, so onCreate's getInt("nrzr") yields 0.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, String size, String sort, String rate){
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tip", tip);
        args.putInt("top", top);
        args.putString("sch", sch);
        args.putInt("spn", spn);
        args.putString("rzr", rzr);
        args.putString("color", color);
        args.putString("size", size);
        args.putString("sort", sort);
        args.putString("rate", rate);
        Fragment fragment = new ImageGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preview listener is set only when the host implements IImagePreviewListener.
        // Otherwise the field stays null and is passed to the adapter as it is.
        try {
            mImagePreviewListener = (IImagePreviewListener) context;
        } catch (ClassCastException e){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            tip = getArguments().getString("tip");
            // top and spn default to 0 when the keys are absent.
            top = getArguments().getInt("top", 0);
            sch = getArguments().getString("sch");
            spn = getArguments().getInt("spn", 0);
            rzr = getArguments().getString("rzr");
            color = getArguments().getString("color");
            nrzr = getArguments().getInt("nrzr");
            size = getArguments().getString("size");
            sort = getArguments().getString("sort");
            rate = getArguments().getString("rate");
            sid = getArguments().getParcelable("sid");
            isRandStart = getArguments().getBoolean("is_rand_start", false);
            // Tab 3 always starts in rand mode, whatever the arguments said.
            if (top == 3){
                this.isRandStart = true;
            }
        }
        if (sid != null){
            sid.setIs_liked(LikeHelper.isLiked(sid.getSid()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the rand flag under the key onCreate looks for.
        outState.putBoolean("is_rand_start", isRandStart);
    }

    @Override
    protected void setupAdapterWithViewPager() {

        // Leaves the adapter unbuilt when the fragment is not attached to an activity.
        if (getActivity() == null){
            return;
        }
        // The adapter's request takes no size, sort or rate, unlike the query maps built in
        // loadData and loadNext.
        ReqImages request = new ReqImages(tip, top, sch, spn, rzr, color, nrzr);
        Point point = DisplayUtils.getRealDisplaySize(getActivity());
        // Uses the shorter display side as the quality input. For example, a 1080x2340 screen
        // gives 1080.
        int quality = Math.min(point.x, point.y);
        QualityImage.getImageQuality(getContext(), quality);
        mAdapter = new WeakImagesAdapter(getActivity(), this, request, type, mImagePreviewListener, this);
        // Remembers the selected item so onResume can redraw it after returning from a preview.
        mAdapter.setIItemListener(new WeakImagesAdapter.IItemListener() {
            @Override
            public void onItemSelected(int pos) {
                mLastPosition = pos;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void loadNext(int pos) {
        // Fragments for tab 3 load further pages only while the activity reports tab 3 as current.
        if (top == 3 && MainActivity.mPos != 3){
            return;
        }

        // Pages are 100 items wide: page pos starts at item offset spn = pos * 100, so page 2
        // requests offset 200. The callback places the answer at this request's own offset, since
        // a later call can change spn before it arrives.
        spn = pos * 100;
        final int offset = spn;
        // Unlike the adapter's ReqImages, this map includes size, sort and rate.
        Map<String, String> optionsMap = RequestHelper.getSearchData(tip, top, sch, spn, rzr, color, nrzr, size, sort, rate);
        HttpHelper.getInstance().getHttpService().getImages(optionsMap, new Callback<ImagesRes>() {

            @Override
            public void success(ImagesRes res, Response response) {
                // A response counts as having images only when getMass is empty and the id array
                // is non-null. Any non-empty mass is treated as "no images".
                boolean hasImages = false;
                if (res != null && TextUtils.isEmpty(res.getMass())){
                    if (res.id != null){
                        hasImages = true;
                    }
                }
                // The box is hidden first. It is shown again only through updateUI, and only when
                // not in landscape. MainActivity.mWarning is overwritten by every non-null
                // response, even with null.
                mWarningBox.setVisibility(View.GONE);
                if (res != null){
                    MainActivity.mWarning = res.getWarning();
                    if (res.getWarning() == null){
                        mWarningBox.setVisibility(View.GONE);
                    } else {
                        int orientation = mWarningBox.getResources().getConfiguration().orientation;
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            res.getWarning().updateUI(getActivity(), mWarningBox);
                        }
                    }
                }

                // An empty successful answer is dropped without a retry. Only a network failure
                // retries.
                if (hasImages) {
                    HashMap<Integer, ImgObj> map = new HashMap<>();
                    int index = 0;
                    ImgObj[] images = res.getId();
                    for (ImgObj entity : images) {
                        // Keys are absolute adapter positions, so the third image of page 1 goes
                        // to key 102.
                        map.put(offset + index, entity);
                        index++;
                    }
                    mAdapter.putData(map, offset, mRecyclerView.getScrollState());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry goes through loadData, not loadNext, so the page is re-requested as a
                // full load after five seconds.
                sendLoadWithDelayed(pos);
            }
        });
    }

    @Override
    protected void trackUp(){
        // The page index is the first visible position divided by the adapter's page size. For
        // example, with a size of 100, item 250 gives page 2.
        int firstVisible = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int position = firstVisible / WeakImagesAdapter.size;
        if (top == 3) {
            if (MainActivity.mPos == 3) {
                loadData(position);
            }
        } else {
            loadData(position);
        }
    }

    @Override
    public void loadData(final int pos) {
        // The scroll bar stays hidden until a page with images arrives and needShowBar allows it.
        mMaterialScrollBar.setVisibility(View.GONE);
        mMaterialScrollBar.setScrollBarHidden(true);

        // Only the first page switches the whole view to its loading state.
        if (pos == 0){
            mLoadedBox.load();
        }
        spn = pos * 100;
        final int offset = spn;
        Map<String, String> optionsMap = RequestHelper.getSearchData(tip, top, sch, spn, rzr, color, nrzr, size, sort, rate);
        HttpHelper.getInstance().getHttpService().getImages(optionsMap, new Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes res, Response response) {
                try {
                    // A non-empty app value replaces the global Constants.PACKAGE. The try also
                    // absorbs a null res, which reaches this call unchecked.
                    if (res.getApp() != null && TextUtils.isEmpty(res.getApp()) == false) {
                        Constants.PACKAGE = res.getApp();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                boolean hasImages = false;
                if (res != null && TextUtils.isEmpty(res.getMass())){
                    if (res.id != null){
                        hasImages = true;
                    }
                } else {
                    if (needShowBar == false) {
                        mMaterialScrollBar.setVisibility(View.GONE);
                    }
                }
                mWarningBox.setVisibility(View.GONE);
                if (res != null){
                    MainActivity.mWarning = res.getWarning();
                    if (res.getWarning() == null){
                        mWarningBox.setVisibility(View.GONE);
                    } else {
                        int orientation = mWarningBox.getResources().getConfiguration().orientation;
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            res.getWarning().updateUI(getActivity(), mWarningBox);
                        }
                    }
                }
                if (hasImages) {
                    int max = res.getMax();
                    // The total-count toast appears only for the first page of a "sch" or "color"
                    // search. isAdded guards getString, which needs an attached fragment.
                    if (pos == 0 && (tip.equalsIgnoreCase("sch") ||
                            tip.equalsIgnoreCase("color")) && isAdded()) {
                        try {
                            CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), String.format(
                                    getString(R.string.found_n_wallpapers), max), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    HashMap<Integer, ImgObj> map = new HashMap<>();
                    int index = 0;
                    boolean sidReplaced = false;

                    // the selected image takes the first slot of the page
                    if (sid != null) {
                        map.put(offset, sid);
                        // Ordinary items start one slot after the pinned image. With offset 0, the
                        // sid sits at key 0 and response items go to keys 1, 2 and so on.
                        index = 1;
                    }

                    ImgObj[] images = res.getId();
                    for (ImgObj entity : images) {
                        // sidReplaced makes sure only the first matching entry replaces the sid
                        // slot. Any later duplicates are placed as ordinary items.
                        if (sid != null && sidReplaced == false) {
                            // When the response contains the pinned image itself, that fresh copy
                            // overwrites key 0 and index is not advanced, so no gap appears. For
                            // example, a response of A, sid, B yields 0 for the fresh sid, 1 for A
                            // and 2 for B.
                            if (sid.getSid().equals(entity.getSid())) {
                                map.put(offset, entity);
                                sidReplaced = true;
                            } else {
                                map.put(offset + index, entity);
                                index++;
                            }
                        } else {
                            map.put(offset + index, entity);
                            index++;
                        }
                    }

                    layoutManager.setSmoothScrollbarEnabled(true);
                    // initData gets the total count from the server plus the current first visible
                    // position and scroll state.
                    mAdapter.initData(map, offset, max, layoutManager.findFirstVisibleItemPosition(), mRecyclerView.getScrollState());

                    if (sid != null && isBestWallpaper) {
                        // Opens the preview of the pinned image at position 0, once per process,
                        // through the static flag.
                        mAdapter.onItemClick(0, null);
                        isBestWallpaper = false;
                    }

                    // The page is taken out of the base class's pending set only after it loaded
                    // with images.
                    mPending.remove(pos);

                    if (needShowBar) {
                        mMaterialScrollBar.setVisibility(View.VISIBLE);
                        mMaterialScrollBar.setScrollBarHidden(false);
                    }
                }
                // For "sch" and "color", an empty answer is a valid result and is not retried.
                // Other modes retry the same page after five seconds.
                if (hasImages == false) {
                    if (getActivity() != null && tip.equalsIgnoreCase("sch") == false && tip.equalsIgnoreCase("color") == false){
                        sendLoadWithDelayed(pos);
                    }
                }
                // An empty first page shows the empty box, with "not found" text for searches and
                // the general empty text otherwise.
                if (pos == 0 && mAdapter.getSize() == 0) {
                    if (tip.equalsIgnoreCase("sch") || tip.equalsIgnoreCase("color")){
                        TextView emptyText = mLoadedBox.getEmptyBox().findViewById(R.id.empty);
                        emptyText.setText(R.string.not_found);
                    } else {
                        TextView emptyText = mLoadedBox.getEmptyBox().findViewById(R.id.empty);
                        emptyText.setText(R.string.txt_empty);
                    }
                    mLoadedBox.empty();
                } else if (mAdapter.getSize() > 0) {
                    mLoadedBox.result();
                    if (mMaterialScrollBar != null) {
                        if (needShowBar) {
                            mMaterialScrollBar.setScrollBarHidden(false);
                        }
                    }
                } else if (hasImages == false){
                    // This is reached only when no data arrived and the adapter is empty after a
                    // later page. It shows the error, "no connection" while offline, and retries.
                    if (mAdapter.getSize() == 0) {
                        boolean connected = NetworkUtils.isInternetConnection(getContext());
                        if (!connected) {
                            mLoadedBox.error(getString(R.string.no_connection));
                        } else {
                            mLoadedBox.error(getString(R.string.general_error));
                        }
                        sendLoadWithDelayed(pos);
                    }
                }

                // In color mode the action bar shows the server's name for the color, or a single
                // space when none came back.
                if (getActivity() != null && tip.equalsIgnoreCase("color")){
                    if (res != null && TextUtils.isEmpty(res.getName()) == false) {
                        ((MainActivity) getActivity()).setActionBarTitle(res.getName());
                    } else {
                        ((MainActivity) getActivity()).setActionBarTitle(" ");
                    }

                }
                // Reached on every success path, so the pull-to-refresh indicator always stops.
                refreshDone();
            }

            @Override
            public void failure(RetrofitError error) {
                // Does nothing once detached, since getString and the connectivity check need a
                // context.
                if (getContext() == null)
                    return;

                boolean connected = NetworkUtils.isInternetConnection(getContext());
                if (!connected) {
                    mLoadedBox.error(getString(R.string.no_connection));
                } else {
                    mLoadedBox.error(getString(R.string.general_error));
                }
                sendLoadWithDelayed(pos);
                refreshDone();
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Picasso is shut down before page 0 is requested again.
        PicassoHelper.getInstance().shutdown();
        loadData(0);
    }

    @Override
    public void openRateDialog(ImgObj img) {
        try {
            RateDialogFragment fragment = null;
            // Opens the dialog in mode 1 when the image already has a vote, otherwise in mode 0.
            // Any exception, such as a missing activity, is only printed.
            if (img.getVote() > 0) {
                fragment = RateDialogFragment.getInstance(img, 1);
            } else {
                fragment = RateDialogFragment.getInstance(img, 0);
            }
            fragment.setRateListener(this);
            fragment.show(getActivity().getSupportFragmentManager(), "dialog");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void rated(ImgObj img) {
        // Redraws the whole list so the new rating appears on every visible card.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteImage() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded because EventBus refuses to register the same subscriber twice,
        // and onResume runs on every return.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
        if (mLastPosition != -1){
            mAdapter.notifyItemChanged(mLastPosition);
            mLastPosition = -1;
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. msg.what
     * is ignored, and arg1 carries the page to reload, only while still added.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded()) {
                int pos = msg.arg1;
                loadData(pos);
            }
        }
    };

    private void sendLoadWithDelayed(int pos){
        // Only one retry is ever pending: a newer request replaces an older one. For example, if
        // page 2 is scheduled and then page 0 fails, only page 0 is retried.
        mHandler.removeMessages(1);
        Message msg = mHandler.obtainMessage(1);
        msg.arg1 = pos;
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Returns 0 before the adapter exists.
     */
    public int getCount(){
        if (mAdapter != null){
            return mAdapter.getItemCount();
        }
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unregisters here rather than in onPause, so events still arrive while the fragment is
        // paused but its view exists.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabChangedMessageEvent event) {
        // Each mapped tab branch performs the same check. So an event for this fragment's own tab
        // loads page 0 only when the adapter is empty. Tabs outside 0 to 3 map to -1 and do
        // nothing.
        if (event.tabSelected == top) {
            int tab = -1;
            if (event.tabSelected == 0) {
                tab = 0;
            } else if (event.tabSelected == 1) {
                tab = 2;
            } else if (event.tabSelected == 2) {
                tab = 1;
            } else if (event.tabSelected == 3) {
                tab = 3;
            }

            if (tab == 0) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (tab == 2) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (tab == 1) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (tab == 3) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRandEvent event) {
        // A rand update triggers a full refresh from page 0.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SimplifiedEvent event) {
        // Redraws every item so a changed display mode applies to all visible cards.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearData event) {
        // Items are dropped before the reload, so page 0 refills an empty adapter and the
        // empty-box check in loadData applies.
        mAdapter.clear();
        onRefresh();
    }
}

package ru.pelvaFen.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.HashSet;
import java.util.Set;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.LoadedBox;
import ru.pelvaFen.ui.adapters.WeakRecyclerAdapter;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.SettingsHelper;

/**
 * Base of the image grids: a recycler in a swipe-to-refresh, the fast-scroll bar, the server's
 * warning box and the loading / empty / error states. Subclasses make the adapter and load pages.
 */
public abstract class AbstractGridFragment extends BaseFragment
        implements LoadImagesListener, SwipeRefreshLayout.OnRefreshListener, LoadedBox.IErrorListener {

    protected RecyclerView mRecyclerView;
    protected GridLayoutManager layoutManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected DragScrollBar mMaterialScrollBar;
    protected LinearLayout mWarningBox;
    protected LoadedBox mLoadedBox;
    /** The user keeps the fast-scroll bar on (settings). */
    protected boolean needShowBar;
    /** Pages asked for whose answer has not been taken yet. */
    protected final Set<Integer> mPending = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mMaterialScrollBar = view.findViewById(R.id.scroll_bar);
        mWarningBox = view.findViewById(R.id.warning_box);

        // The column count comes from resources, so it can differ with screen configuration.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.count_column));
        mRecyclerView.setLayoutManager(layoutManager);
        mMaterialScrollBar.setRecyclerView(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Read once per view; a changed setting applies when the view is made again.
        needShowBar = SettingsHelper.isShowScrollBar(getContext());
        mLoadedBox = new LoadedBox(view, mSwipeRefreshLayout, this);

        // The adapter must exist before the first load, so page 0 has somewhere to go.
        setupAdapterWithViewPager();
        // Runs on every view creation, so coming back to this fragment starts again from page 0.
        loadData(0);
        return view;
    }

    /** Makes the adapter and sets it on mRecyclerView. */
    protected abstract void setupAdapterWithViewPager();

    /** Loads page pos and shows the loading state for the first page. */
    public abstract void loadData(int pos);

    /** Loads page pos behind the visible list. */
    public abstract void loadNext(int pos);

    /** Loads the page at the top of the visible list again. */
    protected abstract void trackUp();

    /** A cell bound a position whose page is missing: each page is asked for once. */
    @Override
    public void loadImages(int position) {
        int page = position / WeakRecyclerAdapter.size;
        // add() is false when the page is already pending. Cells 100 to 199 all binding a missing
        // page 1 ask for it only once.
        if (mPending.add(page)) {
            loadNext(page);
        }
    }

    @Override
    public void onRefresh() {
        // Emptied so every page can be asked for again after a refresh. Subclasses that override
        // this should call it.
        mPending.clear();
    }

    /** Ends the swipe-to-refresh spinner. */
    public void refreshDone() {
        // Only the spinner; the loaded box's states are left as they are.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void reload() {
        // The error box's retry loads only the page at the top of the visible list, not page 0.
        trackUp();
    }
}

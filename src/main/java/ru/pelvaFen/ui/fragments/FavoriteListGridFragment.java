/*
 * Shows a grid of liked pictures, rows with is_liked = 1, read from the ImgObj table on an
 * AsyncTask. They are ordered by updated_date and then reversed, so the most recently updated come
 * first. Pull-to-refresh only starts FavoriteJob; the grid reloads when the sync broadcast arrives
 * and calls refreshDone, which clears the adapter and loads from position 0. Tapping a cell opens
 * PreviewImageActivity for a result, and coming back reloads the list, while an item-update
 * broadcast only redraws the cells. Both receivers are registered in onCreateView and removed in
 * onDestroyView.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.FavoriteAdapter;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.interfaces.IItemListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class FavoriteListGridFragment extends AbstractGridFragment implements IItemListener {
    public static final String TAG = "FavoriteListGridFragment";
    FavoriteAdapter mAdapter;
    /**
     * Any result carrying this code reloads the list, whatever the result code.
     */
    public static final int REQUEST_UPDATE = 101;
    public static final String ACTION_FAVORITE_SYNC = "action_fav_sync_finish";
    /**
     * Total of liked rows, recounted only for a load from position 0 and kept from the last count
     * otherwise.
     */
    private int mMax;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code and data are ignored; coming back from the preview always reloads.
        if (requestCode == REQUEST_UPDATE) {
            loadData(0);
        }
    }

    public static Fragment getInstance(int type, String sectionType, int top , String searchText, int spn, String rzr, String color) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tip", sectionType);
        args.putInt("top", top);
        args.putString("sch", searchText);
        args.putInt("spn", spn);
        args.putString("rzr", rzr);
        args.putString("color", color);

        Fragment f = new FavoriteListGridFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void loadNext(int offset) {

    }

    @Override
    protected void trackUp() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The sync receiver reloads the list; the item receiver registered next only redraws it.
        IntentFilter intentFilter = new IntentFilter(ACTION_FAVORITE_SYNC);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(mSyncReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mSyncReceiver, intentFilter);
            }

        IntentFilter updateIntent = new IntentFilter("ru.pelvaFen.ACTION.UPDATED_ITEM");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(mUpdatedItemReceiver, updateIntent, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mUpdatedItemReceiver, updateIntent);
            }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        mMaterialScrollBar.setScrollBarHidden(true);
        mMaterialScrollBar.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupAdapterWithViewPager() {
        // Takes the shorter screen side in pixels: a 1080 x 2340 display gives 1080.
        int min = (int) (Math.min((float) DisplayUtils.getDensity(getActivity()).heightPixels, (float) DisplayUtils.getDensity(getActivity()).widthPixels));

        QualityImage.getImageQuality(getContext(), min);

                mAdapter = new FavoriteAdapter(getActivity(), this, this);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void loadData(final int pos) {
        // Only a load from position 0 shows the loading state.
        if (pos == 0) {
            mLoadedBox.load();
        }

            loadFromDb(pos);

    }

    private void loadFromDb(final int pos) {
        // The adapter is emptied on the main thread before the query starts.
        mAdapter.clear();

        new AsyncTask<Void, Void, List<ImgObj>>() {
            @Override
            protected List<ImgObj> doInBackground(Void... voids) {
                if (pos == 0) {
                    // The count uses the same filter as the list query, so mMax matches the list
                    // size unless rows change between the two queries.
                    mMax = new Select().from(ImgObj.class).where("is_liked = 1").count();

                    mAdapter.clear();
                }

                // An SQL ORDER BY without a direction sorts ascending, so reversing leaves the
                // latest updated_date first.
                List<ImgObj> list = new Select().from(ImgObj.class).where("is_liked = 1").orderBy("updated_date").execute();

                Collections.reverse(list);

                return list;
            }

            @Override
            protected void onPostExecute(List<ImgObj> list) {
                super.onPostExecute(list);

                // The adapter gets the start position and the total count along with the rows.
                mAdapter.initData(list, pos, mMax, mRecyclerView.getScrollState());

                // The empty state is shown only when the first load finds nothing; for non-empty
                // lists the bar appears only when needShowBar is set and there are more than 50
                // items, so 51 shows it and 50 hides it.
                if (pos == 0 && list.size() == 0) {
                    mMaterialScrollBar.setScrollBarHidden(true);
                    mMaterialScrollBar.setVisibility(View.GONE);
                    mLoadedBox.empty();
                } else if (list.size() > 0) {
                    mLoadedBox.result();
                    if (needShowBar) {
                        if (list.size() > 50) {
                            mMaterialScrollBar.setScrollBarHidden(false);
                            mMaterialScrollBar.setVisibility(View.VISIBLE);
                        } else {
                            mMaterialScrollBar.setScrollBarHidden(true);
                            mMaterialScrollBar.setVisibility(View.GONE);
                        }
                    }
                }

                mSwipeRefreshLayout.setEnabled(true);
            }
        }.execute();
    }

    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The action is compared ignoring case; a match clears the adapter and reloads
                // through refreshDone.
                if (intent.getAction().equalsIgnoreCase(ACTION_FAVORITE_SYNC)) {
                        refreshDone();
                }
            }
        };

    /** A picture's like changed in the preview, which shares this list: the cells are drawn again. */
    BroadcastReceiver mUpdatedItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

            // Each receiver is removed in its own try, so an error on the first still lets the
            // second be removed.
            try {
                getActivity().unregisterReceiver(mUpdatedItemReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getActivity().unregisterReceiver(mSyncReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onRefresh() {
        // Refresh only starts the job; the list changes later, when the job's sync broadcast
        // reaches mSyncReceiver.
        FavoriteJob.start();
    }

    @Override
    public void refreshDone() {
        // The base class runs its own refresh handling first, then the grid is emptied and loaded
        // again from position 0.
        super.refreshDone();

        mAdapter.clear();
        loadData(0);
    }

    @Override
    public void deleteImage() {
        // Only the remaining count is checked after a delete, so the empty state appears once the
        // last picture is gone.
        if (mAdapter.getItemCount() == 0) {
            mLoadedBox.empty();
            mMaterialScrollBar.setScrollBarHidden(true);
            mMaterialScrollBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int position, View view) {
        // The preview gets type 1, the tapped position and the current item count; started for
        // REQUEST_UPDATE, so returning from it reloads the list.
        Intent i = new Intent(getContext(), PreviewImageActivity.class);
        i.putExtra("type", 1);
        i.putExtra("position", position);
        i.putExtra("max", mAdapter.getItemCount());
        startActivityForResult(i, REQUEST_UPDATE);
    }
}

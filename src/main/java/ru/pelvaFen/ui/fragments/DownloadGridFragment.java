/*
 * Shows a grid of downloaded pictures read from the ImgObj table, keeping only rows whose
 * "<sid>.jpg" still exists in the download folder. A load runs on an AsyncTask: the background
 * part queries and filters the rows, and onPostExecute hands them to the adapter and sets the
 * empty state, the result state and the scroll bar. Each load fetches the whole list at once, so
 * loadNext does nothing. The view state it uses (mRecyclerView, mLoadedBox, mMaterialScrollBar,
 * mSwipeRefreshLayout, needShowBar) is inherited from AbstractGridFragment. A sync broadcast
 * receiver registered in onCreateView and removed in onDestroyView clears the adapter and reloads
 * from position 0 through refreshDone.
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

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.ui.adapters.DownloadedAdapter;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.utils.PermissionUtils;

public class DownloadGridFragment extends AbstractGridFragment {
    public static final String TAG = "DownloadGridFragment";
    private DownloadedAdapter mAdapter;
    /**
     * Receiving this action makes the grid reload.
     */
    public static final String ACTION_DOWNLOADED_SYNC = "action_downloaded_sync_finish";
    /**
     * Counts sync broadcasts received by this fragment instance.
     */
    private int sync = 0;

    /**
     * Stores the arguments under these short keys; none of them is read in this file.
     */
    public static Fragment getInstance(int type, String sectionType, int top , String searchText, int spn, String rzr, String color) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("tip", sectionType);
        args.putInt("top", top);
        args.putString("sch", searchText);
        args.putInt("spn", spn);
        args.putString("rzr", rzr);
        args.putString("color", color);

        Fragment f = new DownloadGridFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Left empty because loadDataFromLocalDb returns every matching row in one pass.
     */
    @Override
    public void loadNext(int offset) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The receiver registered here must be removed in onDestroyView, which keeps
            // registration tied to the view's life.
            PermissionUtils.checkPermissions(getActivity());
            IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOADED_SYNC);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().registerReceiver(mSyncReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mSyncReceiver, intentFilter);
            }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scroll bar is hidden on every resume and shown again only by onPostExecute for long
        // lists; notifyDataSetChanged redraws cells in case files changed while away.
        mMaterialScrollBar.setScrollBarHidden(true);
        mMaterialScrollBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void trackUp() {

    }

    @Override
    protected void setupAdapterWithViewPager() {
        // Takes the shorter screen side in pixels: a 1080 x 2340 display gives 1080.
        int min = (int) (Math.min((float) DisplayUtils.getDensity(getActivity()).heightPixels, (float) DisplayUtils.getDensity(getActivity()).widthPixels));

            QualityImage.getImageQuality(getContext(), min);

                mAdapter = new DownloadedAdapter(getActivity(), this);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void loadData(final int pos) {
        // Only a load from position 0 shows the loading state.
        if (pos == 0) {
            mLoadedBox.load();
        }

        loadDataFromLocalDb(pos);
    }

    public void loadDataFromLocalDb(final int pos) {
        new AsyncTask<Void, Void, List<ImgObj>>() {
            @Override
            protected List<ImgObj> doInBackground(Void... voids) {
                LoadedImgHelper.startCheckingDownloaded(getContext());

                // The anonymous identifier is replaced by the e-mail once someone is signed in;
                // anonymous queries do not filter by user at all.
                String user = FonApplication.getInstance().getIdentificator();

                if (FonApplication.getInstance().getSignedInUser() != null) {
                    user = FonApplication.getInstance().getSignedInUser().getEmail();
                }

                if (pos == 0) {
                    int total;

                    if (FonApplication.getInstance().getSignedInUser() == null) {
                        total = new Select().from(ImgObj.class).where("is_downloaded = 1").count();
                    } else {
                        total = new Select().from(ImgObj.class).where("is_downloaded = 1").where("user = ?", user).count();
                    }
                }

                List<ImgObj> list;

                if (FonApplication.getInstance().getSignedInUser() == null) {
                            list = new Select().from(ImgObj.class).where("is_downloaded = 1").execute();
                        } else {
                            list = new Select().from(ImgObj.class).where("is_downloaded = 1").where("user = ?", user).execute();
                        }

                Collections.reverse(list);

                IFile downloadDir = PathHelper.getDownloadedFolder();

                // drop entries whose image file is no longer in the download folder
                int i = 0;
                // After a removal, i-- and i++ cancel out, so the element that moved into slot i
                // is checked next: with [A, B, C] and A missing, A is removed, i goes to -1 and
                // back to 0, and B is tested.
                while (i < list.size()) {
                    DocumentFile df = downloadDir.getFile(list.get(i).getSid() + ".jpg");

                    if (df == null || !df.exists()) {
                        list.remove(i);
                        i--;
                    }

                    i++;
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<ImgObj> list) {
                super.onPostExecute(list);

                // The list is passed along with the current scroll state of the grid.
                mAdapter.initData(list, mRecyclerView.getScrollState());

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

                // Pull-to-refresh is enabled again after every load, empty or not.
                mSwipeRefreshLayout.setEnabled(true);
            }
        }.execute();
    }

    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared ignoring case; a match clears the adapter and reloads through
            // refreshDone.
            if (intent.getAction().equalsIgnoreCase(ACTION_DOWNLOADED_SYNC)) {
                    refreshDone();

                    sync++;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

            try {
                // unregisterReceiver throws when the receiver is not registered; the catch keeps
                // that from breaking view teardown.
                getActivity().unregisterReceiver(mSyncReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reloads the local table and files; it starts no sync.
        refreshDone();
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
}

/*
 * Builds the app's navigation menu: a RecyclerView of sections read from the local ActiveAndroid
 * Section table, led by fixed PRO or Premium, Favorite and Downloaded rows. load() reads the table
 * on a background thread and rebuilds the adapter. When the table is empty, or the cached menu is
 * over a minute old or was fetched for another language, updateSections() requests the list from
 * the server, replaces the table, stores app configuration and calls load() again. Badge
 * broadcasts, EventBus events, pull-to-refresh and the sort buttons trigger partial or full
 * rebuilds while the view and fragment are alive.
 */
package ru.pelvaFen.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.AdsController;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.helpers.RateAppHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.SectionRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.events.CheckNewVersionMessageEvent;
import ru.pelvaFen.ui.events.RefreshMenu;
import ru.pelvaFen.ui.events.UpdateMenu;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.DrawableUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.ResourceUtils;
import ru.pelvaFen.utils.Pref;

/**
 * Implements SectionListener so the adapter can report a chosen section here; sectionSelect passes
 * it on to the host activity.
 */
public class MenuFragment extends Fragment implements SectionListener {

    /**
     * Both actions are routed to mUpdatedFavoriteBadgeReceiver, which rebinds just the matching
     * badge row instead of the whole list.
     */
    public static final String ACTION_UPDATED_FAVORITE_BADGE = "ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE";
    public static final String ACTION_UPDATED_DOWNLOADING_BADGE = "ru.pelvaFen.ACTION.UPDATED_DOWNLOADING_BADGE";
    public static final String TAG = "MenuFragment";
    /**
     * Keys for onSaveInstanceState; onCreateView reads them back when a saved Bundle is present.
     */
    public static final String STATE_ACTIVE_SORT_BTN = "state_active_sort_btn";
    public static final String STATE_POSITION_MENU = "state_position_menu";

    Toolbar mToolbar;
    LinearLayout mRoot;

    RecyclerView mRecyclerView;

    LinearLayout mBoxLogin;
    LinearLayout mBoxLogout;
    Button mBtnSortCount;
    Button mBtnSortAlphabet;
    ProgressBar mProgressBar;
    RelativeLayout mRlProgressBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SectionAdapter mAdapter;

    /**
     * Holds the view id of the active sort button. sortMenu and updateSortBtns compare against
     * these ids, so no separate sort constant exists.
     */
    int currentSort = R.id.btn_sort_alphabet;
    /**
     * Index of the row the adapter marks as selected. It starts at 4, drops to 3 when no PRO or
     * Premium row applies, and may become 2 or 3 after a server fetch.
     */
    int positionMenu = 4;

    /**
     * Null when the host context does not implement SectionListener. In that case sectionSelect
     * does nothing.
     */
    private SectionListener mSectionListener;
    DataStoreEditor dataStoreEditor;
    Pref Pref;

    /**
     * Actions are compared case-insensitively. Any action other than the two constants is ignored.
     */
    BroadcastReceiver mUpdatedFavoriteBadgeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_FAVORITE_BADGE)) {
                refreshFavorite();
            } else if (intent.getAction().equalsIgnoreCase(ACTION_UPDATED_DOWNLOADING_BADGE)) {
                refreshDownloaded();
            }
        }
    };

    public MenuFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a SectionListener throws ClassCastException. The exception is
            // swallowed, leaving mSectionListener null rather than failing the attach.
            mSectionListener = (SectionListener)context;
        } catch(ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mRoot = view.findViewById(R.id.root);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mBoxLogin = view.findViewById(R.id.box_login);
        mBoxLogout = view.findViewById(R.id.box_logout);
        mBtnSortCount = view.findViewById(R.id.btn_sort_count);
        mBtnSortAlphabet = view.findViewById(R.id.btn_sort_alphabet);
        mProgressBar = view.findViewById(R.id.progress);
        mRlProgressBar = view.findViewById(R.id.rlProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        // Created before load() or updateSections() can run, because both read and write cached
        // values through it.
        dataStoreEditor = new DataStoreEditor(requireActivity());

        // Example: with subscriptions and PRO both hidden, or with SUBSCRIBED_STATUS equal to 1,
        // the default index 4 becomes 3.
        if (((!ConfigHelper.isShowSubscribe() && !ConfigHelper.isShowPRO()) ||
                FonApplication.SUBSCRIBED_STATUS == 1)) {
            positionMenu = 3;
        }
        // The saved sort and selection override the defaults. A missing selection key falls back
        // to 3.
        if (savedInstanceState != null) {
            currentSort = savedInstanceState.getInt(STATE_ACTIVE_SORT_BTN, currentSort);
            if (positionMenu != 0) {
                positionMenu = savedInstanceState.getInt(STATE_POSITION_MENU, 3);
            }
        }

        // With the settings menu disabled, the sort buttons are hidden but currentSort keeps its
        // value, so sortMenu still applies alphabetical order.
        if (!ConfigHelper.isEnableSettingsMenu()) {
            view.findViewById(R.id.btn_sort_alphabet).setVisibility(View.GONE);
            view.findViewById(R.id.btn_sort_count).setVisibility(View.GONE);
            mRecyclerView.setScrollBarSize(0);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // The click lambda assumes a MainActivity host. Any failure, including a failed cast, is
        // printed and the click is ignored.
        mAdapter = new SectionAdapter(getActivity(), getActivity(), this, positionMenu, mLinearLayoutManager, v -> {
            try {
                ((MainActivity) getActivity()).selectMenuItem(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mBtnSortCount.setOnClickListener(mSortListener);
        mBtnSortAlphabet.setOnClickListener(mSortListener);

        // The sort buttons are tinted and the still-empty adapter sorted before the asynchronous
        // load(). load() sorts again once the rows arrive.
        updateSortBtns();

        sortMenu();
        load();

        // A single filter carries both badge actions, so one registration covers both.
        IntentFilter intentFilter = new IntentFilter(ACTION_UPDATED_FAVORITE_BADGE);
        intentFilter.addAction(ACTION_UPDATED_DOWNLOADING_BADGE);
        // From API level O upward the flag-taking overload is used; older levels use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(mUpdatedFavoriteBadgeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(mUpdatedFavoriteBadgeReceiver, intentFilter);
        }
        setup();
        // On the newest API level the toolbar gets status-bar top padding plus 10dp at the bottom;
        // at density 2.0 that is 20px. The root gets the stored navigation-bar height as its
        // bottom padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            float density = getActivity().getResources().getDisplayMetrics().density;
            mToolbar.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, (int) (10 * density));

            mRoot.setPadding(0, 0, 0, SettingsPref.getHeightNavigationBar(getContext()));
        }
        return view;
    }

    private void setup() {
        // A pull calls refreshMenu, which swaps the swipe spinner for the centred overlay and
        // reloads.
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshMenu);
        if (ConfigHelper.isEnableSettingsMenu()) {
            // Pull-to-refresh is enabled only while the first item is fully visible, so pulling
            // mid-list scrolls instead. Returning false leaves the touch to the RecyclerView.
            mRecyclerView.setOnTouchListener((v, event) -> {
                mSwipeRefreshLayout.setEnabled(mLinearLayoutManager.
                        findFirstCompletelyVisibleItemPosition() == 0);
                return false;
            });
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * load() hides the overlay itself when cached rows exist. Otherwise updateSections takes over
     * and hides it on success, failure or when offline.
     */
    private void refreshMenu() {
        showProgress();
        load();
    }

    private void showProgress() {
        // The swipe spinner is stopped because the overlay now shows progress. Disabling the
        // layout blocks a second pull until hideProgress.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        mRlProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mRlProgressBar.setVisibility(View.GONE);
        // Swipe refresh is re-enabled only under the same setting that setup() checks, so a
        // disabled menu never regains it.
        if (ConfigHelper.isEnableSettingsMenu()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. For a logged-in user this also reruns load().
        updateLoginPanel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVE_SORT_BTN, currentSort);
        // Stores the adapter's live selection rather than positionMenu, so a row the user tapped
        // is restored.
        outState.putInt(STATE_POSITION_MENU, mAdapter.getSelectedPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws if the receiver is not registered. The catch keeps view
            // teardown from failing.
            getActivity().unregisterReceiver(mUpdatedFavoriteBadgeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAndLoadNewMenuData() {
        try {
            // Deletes rows whose count exceeds -1. A SQLite error is ignored so the refresh below
            // still runs.
            new Delete().from(Section.class).where("count > -1").execute();
        } catch (SQLiteException e) {
        }

        // If the table is now empty, load() finds no rows and starts a server fetch.
        refreshMenu();
    }

    /**
     * Set only during a successful fetch. The selected-row decision in updateSections reads them.
     */
    Section newSection = null;
    Section premiumSection = null;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Reads every Section row off the main thread, then on the main thread rebuilds the adapter:
     * fixed rows first, then the stored rows sorted.
     */
    private void load() {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override protected List<Section> doInBackground(Void... voids) {
                return new Select()
                        .from(Section.class)
                        .execute();
            }

            @Override protected void onPostExecute(List<Section> dataClasses) {
                super.onPostExecute(dataClasses);
                // The fragment may have detached while the query ran. Returning early avoids
                // getString and resource lookups without a context.
                if (getActivity() == null) {
                    return;
                }

                // Icons are resolved from theme attributes at display time, not stored. Type 4,
                // which updateSections gives the best-items row, and type 3, its new-items row,
                // get their icons here.
                for(int i=0, size=dataClasses.size();i<size;i++) {
                    if (dataClasses.get(i).getType() == 4) {
                        dataClasses.get(i).setIcon(ResourceUtils.
                                getDrawableByAttrId(getActivity(), R.attr.menu_icon_best));
                    }

                    if (dataClasses.get(i).getType() == 3) {
                        if (!ConfigHelper.isEnableSettingsMenu()) {
                            dataClasses.get(i).setIcon(ResourceUtils.
                                    getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                        } else {
                            dataClasses.get(i).setIcon(ResourceUtils.
                                    getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                        }
                    }
                }

                // Clearing first keeps repeated loads from duplicating the fixed rows.
                mAdapter.clear();

                {
                    // добавляем PRO
                    Section pro = new Section();
                    pro.setCount(0);
                    pro.setIcon(R.drawable.ic_action_premium_white);
                    pro.setType(6);
                    pro.setRzr(getString(R.string.menu_pro));
                    // PRO requires subscriptions off, while Premium below requires them on, so at
                    // most one of the two rows is added. This shifts Favorite to index 0 or 1.
                    if (!getContext().getResources().getBoolean(R.bool.is_pro_version)
                            && (!ConfigHelper.isShowSubscribe() && ConfigHelper.isEnableSettingsMenu() && ConfigHelper.isShowPRO())) {
                        mAdapter.addData(pro);
                    }
                }

                {
                    // добавляем Premium
                    Section premium = new Section();
                    premium.setCount(0);
                    premium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                    premium.setType(5);
                    premium.setRzr(getString(R.string.section_premium));
                    if (ConfigHelper.isShowSubscribe() && FonApplication.SUBSCRIBED_STATUS != 1) {
                        mAdapter.addData(premium);
                    }
                }


                {
                    // добавляем избранное и скаченное
                    Section favorite = new Section();
                    favorite.setCount(0);
                    favorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                    favorite.setType(1);
                    favorite.setRzr(getString(R.string.section_favorite));
                    // Favorite and Downloaded are added on every load, directly after any PRO or
                    // Premium row.
                    mAdapter.addData(favorite);

                    Section finished = new Section();
                    finished.setCount(1);
                    finished.setIcon(ResourceUtils.getDrawableByAttrId(getContext(), R.attr.menu_icon_downloaded));
                    finished.setType(2);
                    finished.setRzr(getString(R.string.section_downloaded));
                    mAdapter.addData(finished);
                }

                // An empty table starts a fetch, whose success calls load() again. Offline, only
                // the fixed rows remain and the overlay is hidden.
                if (dataClasses.isEmpty()) {
                    updateSections(FonApplication.Lang);
                } else {
                    // With cached rows the overlay is hidden at once. updateMenu may still start a
                    // background refresh when the cache is stale or the language changed.
                    hideProgress();
                    updateMenu();
                    mAdapter.addData(dataClasses);
                    sortMenu();
                }
                // One full rebind after all clears and additions, since individual changes are not
                // notified.
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Lets callers rebind every row, for example after badge counts change elsewhere.
     */
    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Variant of load() that always adds Premium and never PRO, gives type 4 the premium icon and
     * does not hide the overlay. Afterwards it reports the given section and simulates a click on
     * positionMenu.
     */
    private void load(Section section) {
        new AsyncTask<Void, Void, List<Section>>() {
            @Override protected List<Section> doInBackground(Void... voids) {
                return new Select()
                        .from(Section.class)
                        .execute();
            }

            @Override protected void onPostExecute(List<Section> dataClasses) {
                super.onPostExecute(dataClasses);
                if (getActivity() == null) {
                    return;
                }

                for(int i=0, size=dataClasses.size();i<size;i++) {
                    if (dataClasses.get(i).getType() == 4) {
                        dataClasses.get(i).setIcon(ResourceUtils.
                                getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                    }

                    if (dataClasses.get(i).getType() == 3) {
                        if (!ConfigHelper.isEnableSettingsMenu()) {
                            dataClasses.get(i).setIcon(ResourceUtils.
                                    getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                        } else {
                            dataClasses.get(i).setIcon(ResourceUtils.
                                    getDrawableByAttrId(getActivity(), R.attr.menu_icon_new));
                        }
                    }
                }

                mAdapter.clear();

                {
                    // добавляем Premium
                    Section premium = new Section();
                    premium.setCount(0);
                    premium.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_premium));
                    premium.setType(5);
                    premium.setRzr(getString(R.string.section_premium));
                    mAdapter.addData(premium);
                }

                {
                    // добавляем избранное и скаченное
                    Section favorite = new Section();
                    favorite.setCount(0);
                    favorite.setIcon(ResourceUtils.getDrawableByAttrId(getActivity(), R.attr.menu_icon_favorite));
                    favorite.setType(1);
                    favorite.setRzr(getString(R.string.section_favorite));
                    mAdapter.addData(favorite);

                    Section finished = new Section();
                    finished.setCount(1);
                    finished.setIcon(ResourceUtils.getDrawableByAttrId(getContext(), R.attr.menu_icon_downloaded));
                    finished.setType(2);
                    finished.setRzr(getString(R.string.section_downloaded));
                    mAdapter.addData(finished);
                }

                if (dataClasses.isEmpty()) {
                    updateSections(FonApplication.Lang);
                } else {
                    updateMenu();
                    mAdapter.addData(dataClasses);
                    sortMenu();
                }
                sectionSelect(section);
                // getChildAt indexes the currently attached child views, not adapter positions.
                mAdapter.onItemClick(positionMenu, mRecyclerView.getChildAt(positionMenu));
            }
        }.execute();
    }

    /**
     * Fetches the section list and app configuration. Nothing is fetched when offline, and a
     * refresh's overlay is hidden. The requested language is stored first, so updateMenu() will
     * not refetch for the same language.
     */
    private void updateSections(String lang) {
        if (!NetworkUtils.isInternetConnection(getActivity())) {
            hideProgress();
            return;
        }
        showProgress();
        dataStoreEditor.putString("menu_last_lang", lang);
        HttpHelper.getInstance().getHttpService().getSections(RequestHelper.getSectionData(lang, FonApplication.mLangDef),
                new Callback<SectionRes>() {
                    @Override
                    public void success(SectionRes sectionRes, Response response) {

                        try {
                            // Global configuration is stored before the isAdded check, so it
                            // updates even if the fragment has detached. Each setter failure is
                            // only printed.
                            ConfigHelper.setNewAppRequest(sectionRes.getNewApp());
                            ConfigHelper.setAppRequest(sectionRes.getApp());
                            ConfigHelper.setPro(sectionRes.getPro());
                            ConfigHelper.setAds(sectionRes.getAds());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Everything below touches views, resources or the context, which a
                        // detached fragment lacks.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            SettingsPref.saveDeveloperLink(getContext(), sectionRes.getDeveloper());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A missing or empty sort list leaves the stored rows untouched, so the
                        // old menu keeps showing.
                        if (sectionRes == null || sectionRes.getSort() == null || sectionRes.getSort().length <= 0) {
                            hideProgress();
                            return;
                        }
                        // The whole table is cleared and then refilled with the synthetic rows and
                        // the server rows, which load() reads back.
                        new Delete().from(Section.class).execute();
                        premiumSection = null;
                        newSection = null;

                        // The best-items row has type 4, the key "nice" and the count from the
                        // response.
                        if (ConfigHelper.isShowPremiumItemMenu()) {
                            premiumSection = new Section();
                            premiumSection.setRzr("nice");
                            premiumSection.setTitle(getString(R.string.section_best));
                            premiumSection.setCount(sectionRes.nice);
                            premiumSection.setType(4);
                            premiumSection.save();
                        }

                        // A count of 0 still creates the new-items row; only a negative count
                        // omits it.
                        if (sectionRes.getNewCountItem() >= 0) {
                            newSection = new Section();
                            newSection.setRzr("new");
                            newSection.setTitle(getString(R.string.menu_new));
                            newSection.setCount(sectionRes.getNewCountItem());
                            newSection.setType(3);
                            newSection.save();
                        }

                        // Example: with no best row and PRO hidden, selection becomes 2. With no
                        // best row, the settings menu on and a PRO config shown, it becomes 3.
                        // With a best row and the settings menu on, positionMenu is left
                        // unchanged.
                        if (premiumSection == null && (!ConfigHelper.isEnableSettingsMenu() || !ConfigHelper.isShowPRO() || getContext().getResources().getBoolean(R.bool.is_pro_version) || ConfigHelper.getPro() == null)) {
                            positionMenu = 2;
                            mAdapter.setSelectedPosition(positionMenu);
                        } else if ((!ConfigHelper.isEnableSettingsMenu() && newSection != null) || (ConfigHelper.isEnableSettingsMenu() && premiumSection == null)) {
                            positionMenu = 3;
                            mAdapter.setSelectedPosition(positionMenu);
                        }

                        // The domain is saved before fetch so that fetch works with the new value.
                        FonApplication.getInstance().mDomain.saveDomain(getActivity(), sectionRes.domain);
                        FonApplication.getInstance().mDomain.fetch(getActivity());

                        AdsController.handleAdsSettings(getActivity(), sectionRes.getAdMob(),
                                sectionRes.getAdShow(), sectionRes.getAdStop());

                        // -1 marks a value never stored. Only the first successful fetch records
                        // the server time, and later fetches never overwrite it.
                        long time = dataStoreEditor.getLong("app_time_running", -1L);
                        if (time == -1) {
                            dataStoreEditor.putLong("app_time_running", sectionRes.getUtime());
                            FonApplication.TIME_APP_RUNNING = sectionRes.getUtime();
                        }

                        // All server rows are saved in one transaction. If a save throws,
                        // endTransaction runs without setTransactionSuccessful, so none of them
                        // are kept.
                        try {
                            ActiveAndroid.beginTransaction();

                            for (Section section : sectionRes.getSort()) {
                                section.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        // This timestamp drives updateMenu's one-minute throttle.
                        dataStoreEditor.putLong("menu_last_updated", System.currentTimeMillis());
                        dataStoreEditor.putInt("current_version", sectionRes.getVersion());
                        dataStoreEditor.putInt("noads", sectionRes.getNoads());

                        // A rate flag of 1 re-arms the rate-app prompt.
                        if (sectionRes.getRate() == 1) {
                            FonApplication.mNeedRate = true;
                            RateAppHelper.setWasNotRate(getContext());
                        }
                        EventBus.getDefault().post(new CheckNewVersionMessageEvent());

                        FonApplication.mReserv = sectionRes.getRezerv();

                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showOrHideAdsIfNeed();
                        }

                        // load() rebuilds from the new rows. Its updateMenu call does not refetch,
                        // because the timestamp and language were just stored, so no loop arises.
                        load();
                        hideProgress();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure only the overlay is hidden. The table and configuration stay
                        // as they were.
                        hideProgress();
                    }
                });
    }

    /**
     * An empty auth id shows the login box. Any other id shows the logout box and reloads the
     * menu.
     */
    public void updateLoginPanel() {
        String authId = User.getAuth(getContext());

        if (authId.equals("")) {
            mBoxLogin.setVisibility(View.VISIBLE);
            mBoxLogout.setVisibility(View.GONE);
        } else {
            mBoxLogin.setVisibility(View.GONE);
            mBoxLogout.setVisibility(View.VISIBLE);

            load();
        }
    }

    @Override
    public void sectionSelect(Section section) {
        // Forwards only when the host implements the listener.
        if (mSectionListener != null) {
            mSectionListener.sectionSelect(section);
        }
    }

    /**
     * The tapped button's id becomes the sort key. The tint and row order are then updated to
     * match.
     */
    View.OnClickListener mSortListener = view -> {
        currentSort = view.getId();
        updateSortBtns();
        sortMenu();
    };

    /**
     * Ids other than the two buttons leave the order unchanged. Either way the list scrolls back
     * to the top.
     */
    private void sortMenu() {
        if (currentSort == R.id.btn_sort_alphabet) {
            mAdapter.sortByAZ();
        } else if (currentSort == R.id.btn_sort_count) {
            mAdapter.sortByCount();
        }
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Any id other than the alphabet button tints the count button as active.
     */
    private void updateSortBtns() {
        if (currentSort == R.id.btn_sort_alphabet) {
            activeBtnSortAlphabet();
        } else {
            activeBtnSortCount();
        }
    }

    /**
     * The active button gets the accent colour and the other is reset to white.
     */
    private void activeBtnSortCount() {
        DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortCount);
        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortAlphabet);
    }

    private void activeBtnSortAlphabet() {
        DrawableUtils.setTint(getActivity(), R.color.accentDarkTheme, mBtnSortAlphabet);
        DrawableUtils.setTint(getActivity(), R.color.white, mBtnSortCount);
    }

    private void updateMenu() {
        // Example: a stored value of 100000 and a current time of 150000 give 50000, which is not
        // over 60000, so no fetch unless the language differs. The default 0 always triggers a
        // fetch.
        long lastUpdated = dataStoreEditor.getLong("menu_last_updated", 0L);
        // menu is refreshed from the server at most once a minute unless the language changed
        boolean shouldUpdate = System.currentTimeMillis() - lastUpdated > DateUtils.MINUTE_IN_MILLIS;

        // The stored language defaults to "en" when absent.
        if (!FonApplication.Lang.equalsIgnoreCase(dataStoreEditor.getString("menu_last_lang", "en")) || shouldUpdate) {
            // Offline, the check returns silently and leaves the cached menu and the overlay as
            // they are.
            if (!NetworkUtils.isInternetConnection(getActivity())) {
                return;
            }

            updateSections(FonApplication.Lang);
        }
    }

    /**
     * The condition mirrors whether a PRO or Premium row leads the list. Without one, Favorite is
     * row 0; with one, it is row 1.
     */
    public void refreshFavorite() {
        if (ConfigHelper.isShowSubscribe() ? FonApplication.SUBSCRIBED_STATUS == 1 : (!ConfigHelper.isShowPRO() ||
                getContext().getResources().getBoolean(R.bool.is_pro_version) || ConfigHelper.getPro() == null
                || !ConfigHelper.isEnableSettingsMenu())) {
            mRecyclerView.getAdapter().notifyItemChanged(0);
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(1);
        }
    }

    /**
     * Same test as refreshFavorite: Downloaded sits one row below Favorite, at 1 or 2.
     */
    public void refreshDownloaded() {
        if (ConfigHelper.isShowSubscribe() ? FonApplication.SUBSCRIBED_STATUS == 1 : (!ConfigHelper.isShowPRO() ||
                getContext().getResources().getBoolean(R.bool.is_pro_version) || ConfigHelper.getPro() == null
                || !ConfigHelper.isEnableSettingsMenu())) {
            mRecyclerView.getAdapter().notifyItemChanged(1);
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(2);
        }
    }

    @Override
    public void onStart() {
        // Subscribing only between onStart and onStop means menu events never reach a stopped
        // fragment.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Called on the main thread when an UpdateMenu event is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateMenu updateMenu){
        // Only a false flag is passed to the adapter; a true flag just triggers the rebind below.
        if (!updateMenu.isNewVersion()) {
            mAdapter.setNewVersion(updateMenu.isNewVersion());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMenu event){
        clearAndLoadNewMenuData();
    }
}

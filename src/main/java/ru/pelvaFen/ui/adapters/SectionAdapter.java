/*
 * Drives the side menu list: a RecyclerView adapter that shows Section rows from mItems and, when
 * the settings screen is disabled, a fixed fifth row holding the app's menu actions. getItemCount
 * and getItemViewType decide the row layout, onCreateViewHolder inflates a Holder or MenuHolder,
 * and onBindViewHolder styles each section by its type and selection. The highlighted row is
 * tracked three ways that must stay in step: selectedPosition, each Section's selection flag, and
 * lastView. onItemClick and the two sort methods update them together. Menu taps and switch
 * touches go to OnMenuClickListener, while the push switches update PushHelper themselves.
 */
package ru.pelvaFen.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.ViewUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.helpers.DataStoreEditor;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.interfaces.SectionListener;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.ResourceUtils;
import ru.pelvaFen.wallpapers.push.PushHelper;

/**
 * Acts as its own listener: GeneralRecyclerAdapter.ClickListener for section taps, and click and
 * touch listener for the views of the menu row.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GeneralRecyclerAdapter.ClickListener, View.OnClickListener, View.OnTouchListener {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any unknown
     * type also gets the menu layout.
     */
    private static final int VIEW_TYPE_MENU = 1;
    private static final int VIEW_TYPE_SECTION = 0;
    /**
     * Sections in display order. The sort methods reorder it in place, and both selectedPosition
     * and click positions are indexes into it.
     */
    protected ArrayList<Section> mItems = new ArrayList<>();
    private final Context mContext;
    private final LinearLayoutManager linearLayoutManager;
    private final SectionListener sectionListener;
    /**
     * Receives menu row taps. bindMenu wires listeners only when it is non-null, so onClick and
     * onTouch never run with it null.
     */
    OnMenuClickListener mOnMenuClickListener;
    /**
     * Index in mItems of the highlighted section; the row at selectedPosition - 1 has its divider
     * hidden too.
     */
    private int selectedPosition;
    private Activity mActivity;

    public SectionAdapter(Context context, Activity activity,
                          SectionListener sectionListener,
                          int position, LinearLayoutManager linearLayoutManager, OnMenuClickListener onMenuClickListener) {
        mContext = context;
        mActivity = activity;
        this.linearLayoutManager = linearLayoutManager;
        this.selectedPosition = position;
        this.sectionListener = sectionListener;
        mOnMenuClickListener = onMenuClickListener;
        // Computed once here so bindMenu can decide whether to show the update row; setNewVersion
        // can override it later.
        checkNewVersion();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_section, parent, false);
                return new Holder(view);
            case VIEW_TYPE_MENU:
            default:
                View menuView = LayoutInflater.from(mContext).inflate(R.layout.popup_example, parent, false);
                return new MenuHolder(menuView, mActivity);

        }
    }

    /**
     * Whether a newer build than the installed one is known; bindMenu hides action_update while it
     * is false.
     */
    boolean isNewVersion;

    /**
     * Compares the version code stored under current_version with the installed versionCode. A
     * stored 42 against an installed 40 sets isNewVersion true, and 40 against 40 sets it false;
     * either result is saved through SettingsHelper. When nothing is stored, the default -1 fails
     * the > 0 test, so the flag stays false and nothing is saved.
     */
    private void checkNewVersion() {
        int current_version = new DataStoreEditor(mContext).getInt("current_version", -1);
        isNewVersion = false;
        if (current_version > 0) {
            try {
                int curentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

                if (current_version > curentVersionCode) {
                    isNewVersion = true;
                } else {
                    isNewVersion = false;
                }

                SettingsHelper.setNewVersion(mContext, isNewVersion);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    /**
     * Root view of the row last bound or clicked as selected; onItemClick clears its highlight
     * before marking the new row.
     */
    private View lastView;
    int lastPosition;

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of mItems bind nothing, save the menu row. This matters because
        // getItemCount can report 5 while fewer items are loaded.
        if (holder instanceof MenuHolder || mItems.size() > 0 && position <= mItems.size() - 1) {
            // With the settings screen enabled no menu row exists, so every holder that reaches
            // the else branch is a section Holder.
            if (!ConfigHelper.isEnableSettingsMenu() && holder instanceof MenuHolder) {
                bindMenu((MenuHolder) holder);
            } else {
                Holder holderSection = (Holder) holder;
                holderSection.setClickListener(this);
                Section section = mItems.get(position);
                // Title alignment follows the is_rtl resource, setting both the view's own gravity
                // and its gravity inside the parent LinearLayout.
                boolean isRTL = mContext.getResources().getBoolean(R.bool.is_rtl);
                ViewUtils.isLayoutRtl(holderSection.title);
                if (isRTL) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderSection.title.getLayoutParams();
                    layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                    holderSection.title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    holderSection.title.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderSection.title.getLayoutParams();
                    layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                    holderSection.title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holderSection.title.setLayoutParams(layoutParams);
                }

                // A selected row is highlighted, has its divider hidden, and is remembered in
                // lastView so the next click can unhighlight it.
                if (section.isSelect()) {
                    lastView = holderSection.root_item;
                    holderSection.root_item.setSelected(true);
                    holderSection.divider.setVisibility(View.INVISIBLE);
                } else {
                    holderSection.root_item.setSelected(false);
                    holderSection.divider.setVisibility(View.VISIBLE);
                }

                // Also hide the divider of the row just above the selection, so neither edge of
                // the highlighted row shows a line.
                if (selectedPosition - 1 == position) {
                    holderSection.divider.setVisibility(View.INVISIBLE);
                }

                holderSection.title.setText(section.getTitle());
                // Type 3 shows either the stored max_screens value or a plus-prefixed count (a
                // count of 12 gives +12), and its divider is always hidden.
                if (section.getType() == 3) {
                    if (ConfigHelper.isShowMaxCountInNewItemMenu()) {
                        DataStoreEditor dataStoreEditor = new DataStoreEditor(mContext);
                        long max_screens = dataStoreEditor.getLong("max_screens", 0);
                        holderSection.badge.setText(max_screens + "");
                    } else {
                        holderSection.badge.setText("+" + section.getCount());
                    }
                    holderSection.divider.setVisibility(View.INVISIBLE);
                } else {
                    holderSection.badge.setText(String.valueOf(section.getCount()));
                }

                // Type 0 rows never show an icon; the listed types show one only when the section
                // has a non-zero icon id.
                if (section.getType() == 0) {
                    holderSection.icon.setVisibility(View.GONE);
                } else if (section.getType() == 1 || section.getType() == 2 || section.getType() == 4 || section.getType() == 5 || section.getType() == 6 || section.getType() == 3) {
                    if (section.getIcon() != 0) {
                        holderSection.icon.setVisibility(View.VISIBLE);
                        holderSection.icon.setImageDrawable(ResourceUtils.getDrawableById(mContext, section.getIcon()));
                    }
                }
                if (section.getType() == 6) {
                    holderSection.badge.setVisibility(View.GONE);
                } else {
                    holderSection.badge.setVisibility(View.VISIBLE);
                }
                // Types 1 and 2 replace the badge text set above with the live sizes of the like
                // list and the loaded-image list.
                if (section.getType() == 1) {
                    holderSection.badge.setText(String.valueOf(LikeHelper.mItems.size()));
                } else if (section.getType() == 2) {
                    holderSection.badge.setText(String.valueOf(LoadedImgHelper.mItems.size()));
                }

                // The first four positions use the top divider color and the rest use the regular
                // one.
                if (position < 4) {
                    holderSection.divider.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_divider_top_dark_color));
                } else {
                    holderSection.divider.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_divider_dark_color));
                }

                // Background: the pressed color when selected; otherwise type 0 rows get the
                // lower-item color and all other types the top-item color.
                if (holderSection.root_item.isSelected()) {
                    holderSection.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.bg_menu_dark_pressed));
                } else {
                    if (section.getType() != 0) {
                        holderSection.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_top_item_dark_color));
                    } else {
                        holderSection.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.menu_down_item_dark_color));
                    }
                }
                // Badge color and size are reset on every bind, because the premium styling below
                // changes them on a recycled view.
                holderSection.badge.setTextColor(ResourceUtils.getColorById(mContext, R.color.menu_txt_badge_color_dark));
                holderSection.badge.setTextSize(13f);
                // Only at position 0 do types 5 and 6 get the premium background, a smaller badge
                // and no divider; type 5 also replaces its badge text.
                if (position == 0) {
                    if (section.getType() == 5) {
                        holderSection.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.memu_premium));
                        holderSection.badge.setText(mContext.getString(R.string.without_ads));
                        holderSection.badge.setTextColor(Color.parseColor("#FFEB3B"));
                        holderSection.divider.setVisibility(View.GONE);
                        holderSection.badge.setTextSize(11f);
                    } else if (section.getType() == 6) {
                        holderSection.root_item.setBackgroundColor(ResourceUtils.getColorById(mContext, R.color.memu_premium));
                        holderSection.divider.setVisibility(View.GONE);
                        holderSection.badge.setTextSize(11f);
                    }
                }

            }
        }

    }

    /**
     * Wires the app's menu rows (popup_example) to the menu listener and hides the rows that don't
     * apply; the side menu's menu row and MainActivity's popup both show them this way.
     */
    public void bindMenu(MenuHolder menuHolder) {
        if (mOnMenuClickListener != null) {
            menuHolder.action_settings.setOnClickListener(this);
            menuHolder.action_website.setOnClickListener(this);
            menuHolder.action_auto_wallpaper.setOnClickListener(this);
            menuHolder.action_feedback.setOnClickListener(this);
            // The switches use touch listeners; the menu callback fires once a touch ends.
            // onTouch returns false so the switch still toggles.
            menuHolder.switchRemoveAds.setOnTouchListener(this);
            menuHolder.action_developer_link.setOnClickListener(this);
            menuHolder.action_rate_app.setOnClickListener(this);
            menuHolder.action_exit.setOnClickListener(this);
            menuHolder.action_update.setOnClickListener(this);
            menuHolder.switchBestImageDay.setOnTouchListener(this);
            menuHolder.switchBestImageWeek.setOnTouchListener(this);
            menuHolder.new_app_link.setOnClickListener(this);
            menuHolder.action_pro.setOnClickListener(this);
        }

        // The remove-ads switch is checked when subscribed, or when unsubscribed but the session
        // count has not passed AD_SHOW. For example, AD_SHOW 3 with 4 sessions leaves it
        // unchecked.
        if (FonApplication.SUBSCRIBED_STATUS == 0) {
            if (FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
                menuHolder.switchRemoveAds.setChecked(false);
            } else {
                menuHolder.switchRemoveAds.setChecked(true);
            }
        } else {
            menuHolder.switchRemoveAds.setChecked(true);
        }

        // The rows below are only ever hidden here, never shown again, so a hidden row stays
        // hidden on later binds of the same holder; action_pro alone is set both ways.
        if (!PushHelper.isEnableBestDayWallpaper(Cache.getContext())) {
            menuHolder.item_best_image_day.setVisibility(View.GONE);
        }
        if (!PushHelper.isEnableBestWeekWallpaper(Cache.getContext())) {
            menuHolder.item_best_image_week.setVisibility(View.GONE);
        }
        if (!Cache.getContext().getResources().getBoolean(R.bool.is_show_autochange)) {
            menuHolder.action_auto_wallpaper.setVisibility(View.GONE);
        }
        if (!ConfigHelper.isShowDeveloperLink()) {
            menuHolder.action_developer_link.setVisibility(View.GONE);
        }
        if (!ConfigHelper.isShowSubscribe()) {
            menuHolder.action_remove_ads.setVisibility(View.GONE);
        }
        if (!ConfigHelper.isNewApp()) {
            menuHolder.new_app_link.setVisibility(View.GONE);
        }
        if (!isNewVersion) {
            menuHolder.action_update.setVisibility(View.GONE);
        }
        if (FonApplication.SUBSCRIBED_STATUS == 1 || !ConfigHelper.isShowPRO()) {
            menuHolder.action_pro.setVisibility(View.GONE);
        } else {
            menuHolder.action_pro.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without a separate settings screen the menu block is shown as the fifth row
        if (!ConfigHelper.isEnableSettingsMenu()) {
            // With two or fewer sections, position 4 stays a section type and onBindViewHolder
            // leaves it empty.
            if (position == 4 && mItems.size() > 2) {
                return VIEW_TYPE_MENU;
            }
        }
        return VIEW_TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        // Without the settings screen the count is fixed at 5 whatever mItems holds: four section
        // slots plus the menu slot at position 4. Slots past the end of mItems are bound empty.
        if (ConfigHelper.isEnableSettingsMenu()) {
            return mItems.size();
        } else {
            return 5;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemClick(int position, View v) {
        try {
            Section item = getItemByPosition(position);
            if (sectionListener != null) {
                sectionListener.sectionSelect(item);
            }

            if (lastView != null) {
                lastView.setSelected(false);
                View divider = lastView.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            lastView = v;
            // findViewByPosition returns null for rows that are off screen, and the checks skip
            // them; notifyDataSetChanged at the end rebinds them from the flags.
            View child = linearLayoutManager.findViewByPosition(selectedPosition - 1);
            if (child != null) {
                View divider = child.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            v.setSelected(true);
            v.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

            // The flags must move along with selectedPosition, because onBindViewHolder highlights
            // by isSelect rather than by index.
            if (getItemByPosition(selectedPosition) != null) {
                getItemByPosition(selectedPosition).setSelection(false);
            }

            selectedPosition = position;
            if (getItemByPosition(selectedPosition) != null) {
                getItemByPosition(selectedPosition).setSelection(true);
            }

            child = linearLayoutManager.findViewByPosition(selectedPosition - 1);
            if (child != null) {
                View divider = child.findViewById(R.id.divider);
                divider.setVisibility(View.INVISIBLE);
            }

            lastPosition = position;

            // Full rebind, so onBindViewHolder reapplies colors and dividers from the updated
            // flags and selectedPosition.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the list without notifying, so the view keeps the old rows until a later notify or
     * setData.
     */
    public void clear() {
        mItems.clear();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        mOnMenuClickListener.onSelectMenuItem(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and move events are ignored, so one tap on a switch gives exactly one callback.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mOnMenuClickListener.onSelectMenuItem(v);
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortByAZ() {
        if (mItems.size() == 0) {
            return;
        }
        if (selectedPosition >= mItems.size()) {
            return;
        }

        String selectedRzr = mItems.get(selectedPosition).getRzr();
        // The app's own rows (any type but 0) stay first in their order; the sort is stable.
        Collections.sort(mItems, (o1, o2) -> {
            if (o1.getType() != 0 || o2.getType() != 0) {
                return Boolean.compare(o2.getType() != 0, o1.getType() != 0);
            }
            if (o1.getAz() > o2.getAz()) {
                return 1;
            } else if (o1.getAz() < o2.getAz()) {
                return -1;
            } else
                return 0;
        });
        // If no section matches the saved rzr, selectedPosition becomes 0 and no section is
        // flagged.
        int selectedPosition = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getRzr().equalsIgnoreCase(selectedRzr)) {
                mItems.get(i).setSelection(true);
                selectedPosition = i;
            } else {
                mItems.get(i).setSelection(false);
            }
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortByCount() {
        if (mItems.isEmpty()) {
            return;
        }
        if (selectedPosition >= mItems.size()) {
            return;
        }
        String selectedRzr = mItems.get(selectedPosition).getRzr();
        Collections.sort(mItems, (o1, o2) -> {


            if (o1.getType() != 0 || o2.getType() != 0) {
                return Boolean.compare(o2.getType() != 0, o1.getType() != 0);
            }
            if (o1.getDown() > o2.getDown()) {
                return -1;
            } else if (o1.getDown() < o2.getDown()) {
                return 1;
            } else {
                return 0;
            }

        });

        int selectedPosition = 0;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getRzr().equalsIgnoreCase(selectedRzr)) {
                mItems.get(i).setSelection(true);
                selectedPosition = i;
            } else {
                mItems.get(i).setSelection(false);
            }
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Section> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addData(List<Section> data) {
        if (data != null) {
            mItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addData(Section data) {
        if (data != null) {
            mItems.add(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for positions at or past the end, such as menu slot 4 when there are four
     * sections, and callers check for that.
     */
    public Section getItemByPosition(int position) {
        if (position < mItems.size()) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public interface OnMenuClickListener {
        void onSelectMenuItem(View v);
    }

    /**
     * Views of one section row; root_item carries the selected state and the background color.
     */
    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {

        TextView title;
        TextView badge;
        ImageView icon;
        View divider;
        RelativeLayout root_item;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            badge = view.findViewById(R.id.badge);
            icon = view.findViewById(R.id.icon);
            divider = view.findViewById(R.id.divider);
            root_item = view.findViewById(R.id.root_item);
        }
    }

    /**
     * Views of the menu row, looked up once from popup_example; bindMenu attaches listeners and
     * sets visibility afterwards.
     */
    public static class MenuHolder extends GeneralRecyclerAdapter.ViewHolder {

        LinearLayout action_settings;
        LinearLayout action_website;
        LinearLayout action_auto_wallpaper;
        LinearLayout action_feedback;
        LinearLayout action_remove_ads;
        LinearLayout action_developer_link;
        LinearLayout action_rate_app;
        LinearLayout action_exit;
        LinearLayout action_update;
        LinearLayout item_best_image_day;
        LinearLayout item_best_image_week;
        LinearLayout new_app_link;
        SwitchCompat switchBestImageDay;
        SwitchCompat switchBestImageWeek;
        SwitchCompat switchRemoveAds;
        LinearLayout action_pro;

        public MenuHolder(View view, Activity activity) {
            super(view);
            action_settings = view.findViewById(R.id.action_settings);
            action_website = view.findViewById(R.id.action_website);
            action_auto_wallpaper = view.findViewById(R.id.action_auto_wallpaper);
            action_feedback = view.findViewById(R.id.action_feedback);
            action_remove_ads = view.findViewById(R.id.action_remove_ads);
            action_developer_link = view.findViewById(R.id.action_developer_link);
            action_rate_app = view.findViewById(R.id.action_rate_app);
            action_exit = view.findViewById(R.id.action_exit);
            action_update = view.findViewById(R.id.action_update);
            item_best_image_day = view.findViewById(R.id.item_best_image_day);
            item_best_image_week = view.findViewById(R.id.item_best_image_week);
            new_app_link = view.findViewById(R.id.new_app_link);
            switchBestImageDay = view.findViewById(R.id.switchBestImageDay);
            switchBestImageWeek = view.findViewById(R.id.switchBestImageWeek);
            switchRemoveAds = view.findViewById(R.id.switchRemoveAds);
            action_pro = view.findViewById(R.id.action_pro);

            // The switches are set from the stored push state before their listeners are attached,
            // so these first setChecked calls don't reach PushHelper.
            PushHelper pushHelper = new PushHelper(Cache.getContext());
            boolean statusDay = pushHelper.isEnabled(Cache.getContext(), PushHelper.KEY_DAY);
            switchBestImageDay.setChecked(statusDay);
            boolean statusWeek = pushHelper.isEnabled(Cache.getContext(), PushHelper.KEY_WEEK);
            switchBestImageWeek.setChecked(statusWeek);

            // Each user toggle starts push handling, stores the new state under its key and marks
            // that key as changed by the user.
            switchBestImageDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
                pushHelper.start(Cache.getContext(), activity, true);
                pushHelper.enabled(Cache.getContext(), isChecked, PushHelper.KEY_DAY);
                pushHelper.setChangedByUser(Cache.getContext(), true, PushHelper.KEY_DAY);
            });
            switchBestImageWeek.setOnCheckedChangeListener((buttonView, isChecked) -> {
                pushHelper.start(Cache.getContext(), activity, true);
                pushHelper.enabled(Cache.getContext(), isChecked, PushHelper.KEY_WEEK);
                pushHelper.setChangedByUser(Cache.getContext(), true, PushHelper.KEY_WEEK);
            });
        }
    }

}

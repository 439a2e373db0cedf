/*
 * Concrete binding for activity_preview_image_left. It collects the layout's views into an array
 * through a map from view id to slot and passes them, each cast to its field type, to the parent
 * constructor. A single long of dirty flags, read and written under the instance lock, records
 * whether a binding pass is pending. invalidateAll sets a flag and requests a rebind, and
 * executeBindings just clears the flags because no view depends on the settings variable.
 * setVariable forwards BR.settings to setSettings, which only stores it.
 */
package ru.pelvaFen.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.pelvaFen.BR;
import ru.pelvaFen.R;

public class ActivityPreviewImageLeftBindingImpl extends ActivityPreviewImageLeftBinding {

    /**
     * No included layouts exist, so mapping creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Assigns each view id a slot. For example, R.id.btn_actions goes to slot 10, which the
        // private constructor casts to FloatingActionsMenu for btnActions. Without a title view,
        // these indices run one lower than in ActivityPreviewImageBindingImpl from btn_actions
        // onward. Slots 0 to 2 have no id entry; they hold the root, slidingLayout and container,
        // whose tags are cleared after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pager, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.icon_color, 5);
        sViewsWithIds.put(R.id.action_bar_title, 6);
        sViewsWithIds.put(R.id.box_btn_info, 7);
        sViewsWithIds.put(R.id.btn_info, 8);
        sViewsWithIds.put(R.id.btn_similar, 9);
        sViewsWithIds.put(R.id.btn_actions, 10);
        sViewsWithIds.put(R.id.qrcod, 11);
        sViewsWithIds.put(R.id.download, 12);
        sViewsWithIds.put(R.id.original_download, 13);
        sViewsWithIds.put(R.id.add_favorite, 14);
        sViewsWithIds.put(R.id.delete_favorite, 15);
        sViewsWithIds.put(R.id.ic_set_wallpaper, 16);
        sViewsWithIds.put(R.id.fabInstruction, 17);
        sViewsWithIds.put(R.id.fab, 18);
        sViewsWithIds.put(R.id.progress_bar, 19);
        sViewsWithIds.put(R.id.fake_status_bar, 20);
        sViewsWithIds.put(R.id.yandex_banner, 21);
        sViewsWithIds.put(R.id.admob_banner, 22);
        sViewsWithIds.put(R.id.fake_footer, 23);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityPreviewImageLeftBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots cover indices 0 through 23, the highest index used in sViewsWithIds; a new view
        // with a larger index needs this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityPreviewImageLeftBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[14]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[10]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[15]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[12]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[18]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[17]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[20]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[16]
            , (android.view.View) bindings[5]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[13]
            , (androidx.viewpager.widget.ViewPager) bindings[3]
            , (android.widget.ProgressBar) bindings[19]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[11]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (com.yandex.mobile.ads.banner.BannerAdView) bindings[21]
            );
        // Clears the tags of the three views that were located without an id entry, once mapping
        // has used them.
        this.container.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.slidingLayout.setTag(null);
        // Records this binding on the root view so it can be retrieved from that view later.
        setRootTag(root);
        // Marks the binding dirty so that a first binding pass is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with the single bit 0x2. Any nonzero value keeps
                // hasPendingBindings true until executeBindings resets it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same lock under which invalidateAll and executeBindings change the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only BR.settings. A value of the wrong type under that id fails at the cast with
        // ClassCastException, and every other id yields false.
        if (BR.settings == variableId) {
            setSettings((ru.pelvaFen.SettingApp) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSettings(@Nullable ru.pelvaFen.SettingApp Settings) {
        // Assigns the field without setting a dirty flag or requesting a rebind; executeBindings
        // never reads it.
        this.mSettings = Settings;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable fields exist, so this always reports no
        // change.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Just resets the flags. No view attribute is bound to settings, so nothing else runs.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Concrete binding for activity_preview_image. It finds the layout's views by mapping view ids to
 * slots in an array and passes those views, cast to their field types, to the parent constructor.
 * Pending work is tracked in one long of dirty flags under the instance lock. invalidateAll sets a
 * flag and requests a rebind, and executeBindings only clears the flags because no view attribute
 * reads the settings variable. setVariable routes BR.settings to setSettings, which stores the
 * value without marking anything dirty.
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

public class ActivityPreviewImageBindingImpl extends ActivityPreviewImageBinding {

    /**
     * The layout has no included layouts, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. For example, R.id.pager goes to
        // slot 3, which the private constructor casts to ViewPager and stores as pager. Slots 0, 1
        // and 2 have no id entry; they hold the root, slidingLayout and container, whose tags the
        // constructor clears after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pager, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.icon_color, 5);
        sViewsWithIds.put(R.id.action_bar_title, 6);
        sViewsWithIds.put(R.id.box_btn_info, 7);
        sViewsWithIds.put(R.id.btn_info, 8);
        sViewsWithIds.put(R.id.btn_similar, 9);
        sViewsWithIds.put(R.id.title, 10);
        sViewsWithIds.put(R.id.btn_actions, 11);
        sViewsWithIds.put(R.id.qrcod, 12);
        sViewsWithIds.put(R.id.download, 13);
        sViewsWithIds.put(R.id.original_download, 14);
        sViewsWithIds.put(R.id.add_favorite, 15);
        sViewsWithIds.put(R.id.delete_favorite, 16);
        sViewsWithIds.put(R.id.ic_set_wallpaper, 17);
        sViewsWithIds.put(R.id.fabInstruction, 18);
        sViewsWithIds.put(R.id.fab, 19);
        sViewsWithIds.put(R.id.progress_bar, 20);
        sViewsWithIds.put(R.id.fake_status_bar, 21);
        sViewsWithIds.put(R.id.yandex_banner, 22);
        sViewsWithIds.put(R.id.admob_banner, 23);
        sViewsWithIds.put(R.id.fake_footer, 24);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityPreviewImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A count of 25 slots covers indices 0 through 24, the highest index used in
        // sViewsWithIds. Adding a view with a larger index means raising this count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityPreviewImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[15]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.getbase.floatingactionbutton.FloatingActionsMenu) bindings[11]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[16]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[13]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[19]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[18]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[21]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[17]
            , (android.view.View) bindings[5]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[14]
            , (androidx.viewpager.widget.ViewPager) bindings[3]
            , (android.widget.ProgressBar) bindings[20]
            , (com.getbase.floatingactionbutton.FloatingActionButton) bindings[12]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (com.yandex.mobile.ads.banner.BannerAdView) bindings[22]
            );
        // Clears the tags on the three views that were located without an id entry, so they no
        // longer carry the values used to find them.
        this.container.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.slidingLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks the binding dirty so that a first binding pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier flags with the single bit 0x2. Any nonzero value makes
                // hasPendingBindings return true until executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings use to write
        // them.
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
        // Only BR.settings is accepted. A value of the wrong type under that id throws
        // ClassCastException at the cast, and any other id returns false so the caller knows the
        // variable is not part of this layout.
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
        // Stores the value without touching mDirtyFlags or requesting a rebind; executeBindings
        // never reads it.
        this.mSettings = Settings;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the local field count passed up is 0, so no
        // change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flags. No view attribute depends on settings, so there is nothing to
            // apply.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Maps the app's two data binding layouts to their binding classes for the merged mapper in
 * androidx.databinding. getDataBinder builds a binding only when both the layout id and the root
 * view's tag match. getLayoutId maps a tag back to its layout id, and convertBrIdToString names
 * the BR variable ids.
 */
package ru.pelvaFen;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ru.pelvaFen.databinding.ActivityPreviewImageBindingImpl;
import ru.pelvaFen.databinding.ActivityPreviewImageLeftBindingImpl;

/**
 * Finds the binding class of the app's data binding layouts, as the data binding compiler would:
 * a layout's root view carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG_PREVIEW = "layout/activity_preview_image_0";
    private static final String TAG_PREVIEW_LEFT = "layout/activity_preview_image_left_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // The id and the root's tag must agree; a preview layout inflated without its expected tag
        // falls through to the exception below.
        if (layoutId == R.layout.activity_preview_image && TAG_PREVIEW.equals(tag)) {
            return new ActivityPreviewImageBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_preview_image_left && TAG_PREVIEW_LEFT.equals(tag)) {
            return new ActivityPreviewImageLeftBindingImpl(component, view);
        }
        // A known id whose tag is wrong or null is an error, while any other id returns null so
        // the merged mapper can try its other mappers.
        if (layoutId == R.layout.activity_preview_image || layoutId == R.layout.activity_preview_image_left) {
            throw new IllegalArgumentException("The tag for this layout is invalid: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_PREVIEW.equals(tag)) {
            return R.layout.activity_preview_image;
        }
        // Any unknown tag, null included, gives 0.
        return TAG_PREVIEW_LEFT.equals(tag) ? R.layout.activity_preview_image_left : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        if (id == BR._all) {
            return "_all";
        }
        // For example, id 1 gives "settings", and any id other than 0 or 1 gives null.
        return id == BR.settings ? "settings" : null;
    }
}

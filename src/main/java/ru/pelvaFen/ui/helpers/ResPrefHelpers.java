package ru.pelvaFen.ui.helpers;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.helpers.DataStoreEditor;

/**
 * The picture sizes the settings offer besides the screen's own: the stored list "res_list" of
 * "WxH" sizes split by ";", the common phone sizes while none is stored.
 */
public class ResPrefHelpers {
    private static final String COMMON = "720x1280;1080x1920;1440x2560";

    private final List<String> mRes;

    private ResPrefHelpers(String list) {
        // E.g. "720x1280;1080x1920" gives two sizes. Arrays.asList is fixed-size, so add or remove
        // throws.
        mRes = Arrays.asList(list.split(";"));
    }

    public static ResPrefHelpers load(Context context) {
        return new ResPrefHelpers(new DataStoreEditor(context).getString("res_list", COMMON));
    }

    public List<String> getRes() {
        return mRes;
    }
}

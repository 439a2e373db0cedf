/*
 * Reads system properties through reflection on SystemProperties. A missing property gives an
 * empty string and a failed call gives null, and both count as absent.
 */
package ru.pelvaFen.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor firmware from the device's system properties.
 */
public class RomUtil {

    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"));
    }

    public static boolean isHuaweiRom() {
        return !TextUtils.isEmpty(getProperty("ro.build.version.emui"))
                || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static String getProperty(String name) {
        try {
            // SystemProperties is not public SDK, so it is reached by reflection; any exception
            // returns null.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}

package ru.pelvaFen.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.LocaleList;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.wallpapers.auto.ForegroundService;
import ru.pelvaFen.wallpapers.auto.ForegroundServiceLook;

public final class SettingsPref$$ExternalSyntheticApiModelOutline0 {
    public static int m(FileManagerActivity fileManagerActivity, String str) {
        return fileManagerActivity.checkSelfPermission(str);
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Intent m(FragmentActivity fragmentActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return fragmentActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return mainActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(PreviewImageActivity previewImageActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return previewImageActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(ForegroundServiceLook foregroundServiceLook, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return foregroundServiceLook.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static LocaleList m(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    public static Object m(ForegroundService foregroundService, Class cls) {
        return foregroundService.getSystemService(cls);
    }

    public static Object m(ForegroundServiceLook foregroundServiceLook, Class cls) {
        return foregroundServiceLook.getSystemService(cls);
    }

    public static Object m(ru.pelvaFen.wallpapers.push.ForegroundService foregroundService, Class cls) {
        return foregroundService.getSystemService(cls);
    }

    public static void m() {
    }

    public static void m(FileManagerActivity fileManagerActivity, String[] permissions, int requestCode) {
        fileManagerActivity.requestPermissions(permissions, requestCode);
    }

    public static void m(ForegroundService foregroundService, int id, Notification notification, int type) {
        foregroundService.startForeground(id, notification, type);
    }

    public static void m(ForegroundServiceLook foregroundServiceLook, int id, Notification notification, int type) {
        foregroundServiceLook.startForeground(id, notification, type);
    }

    public static void m(ru.pelvaFen.wallpapers.push.ForegroundService foregroundService, int id, Notification notification, int type) {
        foregroundService.startForeground(id, notification, type);
    }

    public static void m$1() {
    }
}

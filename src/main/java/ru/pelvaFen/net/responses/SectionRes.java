/*
 * Gson fills these fields from the server's JSON, by field name or by the @SerializedName key
 * where one is given; nothing here sets them. Keys missing from the answer leave objects null and
 * numbers 0, so getSort, getAdMob, getRezerv and the string getters can return null.
 */
package ru.pelvaFen.net.responses;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import ru.pelvaFen.net.entities.AdsEntity;
import ru.pelvaFen.net.entities.Rezerv;
import ru.pelvaFen.net.entities.Section;

/**
 * The section list with the app settings the server sends beside it.
 */
public class SectionRes {
    /**
     * The section rows; each Section is an ActiveAndroid Model with its column mapping in that
     * class.
     */
    private Section[] sort;
    /** How many images the "best" section holds. */
    public int nice;
    /**
     * new is a Java keyword, so the JSON key is mapped onto another field name.
     */
    @SerializedName("new")
    private int newCountItem;
    /** The address images are loaded from. */
    public String domain;
    @SerializedName("admob")
    private HashMap<String, AdsEntity> adMob;
    private int adShow;
    private int adStop;
    /** The server's time in seconds. */
    private long utime;
    private int version;
    private int noads;
    private int rate;
    private Rezerv rezerv;
    private String app;
    @SerializedName("new_app")
    private String newApp;
    private String pro;
    private String developer;
    private int ads;

    public Section[] getSort() {
        return sort;
    }

    public int getNewCountItem() {
        return newCountItem;
    }

    public HashMap<String, AdsEntity> getAdMob() {
        return adMob;
    }

    public int getAdShow() {
        return adShow;
    }

    public int getAdStop() {
        return adStop;
    }

    public long getUtime() {
        return utime;
    }

    public int getVersion() {
        return version;
    }

    public int getNoads() {
        return noads;
    }

    public int getRate() {
        return rate;
    }

    public Rezerv getRezerv() {
        return rezerv;
    }

    public String getApp() {
        return app;
    }

    public String getNewApp() {
        return newApp;
    }

    public String getPro() {
        return pro;
    }

    public String getDeveloper() {
        return developer;
    }

    public int getAds() {
        return ads;
    }
}

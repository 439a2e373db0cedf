/*
 * Carries seven request values (four strings, three ints) in a form that can be passed between
 * Android components inside a Parcel. The public constructor takes them in the order tip, top,
 * sch, spn, rzr, color, nrzr. writeToParcel writes them in that same order, and the Parcel
 * constructor reads them back in it, which CREATOR relies on to rebuild an object with the same
 * field values.
 */
package ru.pelvaFen.net.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqImages implements Parcelable {
    public String tip;
    public int top;
    public int spn;
    public String rzr;
    public int nrzr;
    public String color;
    public String sch;

    /**
     * The argument order differs from the field declaration order, so callers must follow this
     * signature rather than the field list.
     */
    public ReqImages(String tip, int top, String sch, int spn, String rzr, String color, int nrzr) {
       this.tip = tip;
       this.top = top;
       this.sch = sch;
       this.spn = spn;
       this.rzr = rzr;
       this.nrzr = nrzr;
       this.color = color;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }


    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getSpn() {
        return spn;
    }

    public void setSpn(int spn) {
        this.spn = spn;
    }

    public String getRzr() {
        return rzr;
    }

    public void setRzr(String rzr) {
        this.rzr = rzr;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNrzr() {
        return nrzr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tip);
        dest.writeInt(this.top);
        dest.writeString(this.sch);
        dest.writeInt(this.spn);
        dest.writeString(this.rzr);
        dest.writeString(this.color);
        dest.writeInt(this.nrzr);
    }

    /**
     * Reached only through CREATOR.createFromParcel.
     */
    protected ReqImages(Parcel in) {
        this.tip = in.readString();
        this.top = in.readInt();
        this.sch = in.readString();
        this.spn = in.readInt();
        this.rzr = in.readString();
        this.color = in.readString();
        this.nrzr = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild ReqImages objects and arrays
     * from a Parcel.
     */
    public static final Creator<ReqImages> CREATOR = new Creator<ReqImages>() {
        @Override
        public ReqImages createFromParcel(Parcel source) {
            return new ReqImages(source);
        }

        @Override
        public ReqImages[] newArray(int size) {
            return new ReqImages[size];
        }
    };

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}

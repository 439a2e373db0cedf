/*
 * ActiveAndroid model for the images table, filled from server JSON through its @SerializedName
 * keys and passed between components as a Parcelable. Only fields with @Column are stored. top,
 * vote, isLiked, like, down and countLikes exist only in memory and in parcels. Rows are
 * identified by sid rather than the model's numeric id: equality, hashing, updateDb() and
 * deleteFromDb() all use it. The liked and downloaded flags each have a sync status, and
 * canDelete() and canDeleteFromFav() combine them.
 */
package ru.pelvaFen.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelvaFen.FonApplication;

@Table(name = "images")
public class ImgObj extends Model implements Parcelable {
    public static final String JPEG = ".jpg";
    /**
     * The unique constraint means saving another object with the same sid replaces the existing
     * row rather than failing. The JSON key is "id".
     */
    @Column(name = "sid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    public String sid;
    @Column(name = "crop")
    @Expose
    @SerializedName("crop")
    public int crop;
    @Expose
    @SerializedName("top")
    public float top;
    @Expose
    @SerializedName("vote")
    public int vote;
    /**
     * The server's liked value as text. It is separate from the stored is_liked flag that
     * LikeHelper reads and writes.
     */
    @Expose
    @SerializedName("liked")
    public String isLiked;
    @Expose
    @SerializedName("like")
    public int like;
    @Expose
    @SerializedName("down")
    public int down;
    /**
     * Holds -1 until setCountLikes() is called. It is carried through parcels but never stored.
     */
    public int countLikes = -1;

    @Column(name = "is_liked")
    public boolean is_liked;
    @Column(name = "full_size")
    boolean fullSize;
    @Column(name = "like_sync_status")
    public int like_sync_status;
    @Column(name = "is_downloaded")
    public boolean is_downloaded;
    @Column(name = "down_sync_status")
    public int down_sync_status;
    @Column(name = "user")
    public String user;
    /**
     * updateDb() sets this to the current time only in memory. Its SET clause writes just the
     * fields it is given.
     */
    @SerializedName("dt")
    @Column(name = "updated_date")
    public long updated_date;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * Uses only sid, to agree with equals(). A null sid throws here, so sid must be set before the
     * object is used as a hash key.
     */
    @Override
    public int hashCode() {
        return sid.hashCode();
    }

    /**
     * Objects with the same non-null sid are equal whatever their other fields hold. An argument
     * whose sid is null is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImgObj) {
            ImgObj obj = (ImgObj) o;
            if (obj.getSid() == null) return false;
            return obj.getSid().equals(sid);

        } else {
            return false;
        }
    }

    public boolean isFullSize() {
        return fullSize;
    }

    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public boolean isLiked() {
        return is_liked;
    }

    public void liked(boolean isLiked) {
        this.is_liked = isLiked;
    }

    public ImgObj() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel() writes them, so adding or moving a field
     * needs the same change in both. Booleans travel as one byte, where nonzero means true. The
     * database row id is not in the parcel, but updateDb() and deleteFromDb() still work on a copy
     * because they match on sid.
     */
    protected ImgObj(Parcel in) {
        sid = in.readString();
        top = in.readFloat();
        vote = in.readInt();
        isLiked = in.readString();
        like = in.readInt();
        crop = in.readInt();
        down = in.readInt();
        countLikes = in.readInt();
        is_liked = in.readByte() != 0;
        fullSize = in.readByte() != 0;
        like_sync_status = in.readInt();
        is_downloaded = in.readByte() != 0;
        down_sync_status = in.readInt();
        user = in.readString();
        updated_date = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sid);
        dest.writeFloat(top);
        dest.writeInt(vote);
        dest.writeString(isLiked);
        dest.writeInt(like);
        dest.writeInt(crop);
        dest.writeInt(down);
        dest.writeInt(countLikes);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeByte((byte) (fullSize ? 1 : 0));
        dest.writeInt(like_sync_status);
        dest.writeByte((byte) (is_downloaded ? 1 : 0));
        dest.writeInt(down_sync_status);
        dest.writeString(user);
        dest.writeLong(updated_date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImgObj> CREATOR = new Parcelable.Creator<ImgObj>() {
        @Override
        public ImgObj createFromParcel(Parcel in) {
            return new ImgObj(in);
        }

        @Override
        public ImgObj[] newArray(int size) {
            return new ImgObj[size];
        }
    };

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * The owner is the signed-in user's email if there is one, else the device identificator.
     * LikeHelper.getFavoriteImages() filters by the same choice.
     */
    public void setUser() {
        if (FonApplication.getInstance().getSignedInUser() != null) {
            user = FonApplication.getInstance().getSignedInUser().getEmail();
        } else {
            user = FonApplication.getInstance().getIdentificator();
        }
    }

    public int getLike_sync_status() {
        return like_sync_status;
    }

    public void setLike_sync_status(int like_sync_status) {
        this.like_sync_status = like_sync_status;
    }

    /**
     * Values for like_sync_status and down_sync_status. A row that never had one set holds 0,
     * which canDelete() and canDeleteFromFav() accept alongside 1.
     */
    public static final int SYNC_STATUS_SYNC = 1;
    public static final int SYNC_STATUS_NOT_SYNC = 2;

    public boolean is_downloaded() {
        return is_downloaded;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }

    public int getDown_sync_status() {
        return down_sync_status;
    }

    public void setDown_sync_status(int down_sync_status) {
        this.down_sync_status = down_sync_status;
    }

    /**
     * True only when the image is neither liked nor downloaded and each sync status is 1 or 0. For
     * example, not liked with like status 2 gives false.
     */
    public boolean canDelete() {
        return (!is_liked() && like_sync_status == SYNC_STATUS_SYNC
                || !is_liked() && like_sync_status == 0) && (!is_downloaded() && down_sync_status == SYNC_STATUS_SYNC || !is_downloaded() && down_sync_status == 0);
    }

    /**
     * Checks the download side only: true when not downloaded and down_sync_status is 1 or 0. A
     * status of 2 gives false even if nothing is downloaded.
     */
    public boolean canDeleteFromFav() {
        return (!is_downloaded() && down_sync_status == SYNC_STATUS_SYNC
                || !is_downloaded() && down_sync_status == 0);
    }

    public void deleteFromDb() {
        new Delete().from(ImgObj.class).where("sid = ?", getSid()).execute();
    }

    /**
     * fields is the SET clause, with its ? placeholders filled in order from values, as in
     * updateDb("crop = ?", 3). The row is matched by sid, and no in-memory field other than
     * updated_date changes.
     */
    public void updateDb(String fields, Object... values) {
        setUpdated_date(System.currentTimeMillis());
        new Update(ImgObj.class).set(fields, values).where("sid = ? ", getSid()).execute();
    }

    public long getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(long updated_date) {
        this.updated_date = updated_date;
    }

    public String getSid() {
        return sid;
    }

    public void setId(String sid) {
        this.sid = sid;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    /**
     * Returns every liked row ordered by the id column, without the per-user filter that
     * LikeHelper.getFavoriteImages() applies.
     */
    public static List<ImgObj> getFavoritesImages() {
        return new Select().from(ImgObj.class).where("is_liked = ?", 1).orderBy("id").execute();
    }

    public int getCrop() {
        return crop;
    }

    /**
     * Returns every row with is_downloaded = 1, ordered by id, with no user filter.
     */
    public static List<ImgObj> getDownloadImages() {
        return new Select().from(ImgObj.class).where("is_downloaded = ?", 1).orderBy("id").execute();
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }


}

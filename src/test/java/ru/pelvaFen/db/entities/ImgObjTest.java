/*
 * Tests ImgObj's storage and its rules under Robolectric: rows keyed by sid, updating and deleting
 * the row of one sid, the favourites and downloads queries and their order, the canDelete and
 * canDeleteFromFav checks, and a round trip through a Parcel. Rows are made with image, which
 * saves each one at once, and are read back with find, a select on sid.
 */
package ru.pelvaFen.db.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImgObjTest {

    private static ImgObj image(String sid, boolean liked, boolean downloaded) {
        ImgObj obj = new ImgObj();
        obj.setSid(sid);
        obj.liked(liked);
        obj.setIs_downloaded(downloaded);
        obj.setUser();
        obj.save();
        return obj;
    }

    private static ImgObj find(String sid) {
        return new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
    }

    @Test
    public void rowsAreKeyedBySid() {
        // Two saves with the same sid leave a single row, and it holds the second save's values:
        // not liked, but downloaded.
        image("10", true, false);
        image("10", false, true);
        List<ImgObj> all = new Select().from(ImgObj.class).execute();
        assertEquals(1, all.size());
        assertFalse(all.get(0).isLiked());
        assertTrue(all.get(0).is_downloaded());
    }

    @Test
    public void updateAndDeleteWorkOnTheRowOfTheSid() {
        ImgObj obj = image("11", false, false);
        image("12", false, false);
        // updateDb takes a SET clause with placeholders followed by its values. Only the row of
        // obj's sid changes, as the check on sid 12 shows.
        obj.updateDb("is_liked = ?, like_sync_status = ?", true, ImgObj.SYNC_STATUS_NOT_SYNC);
        assertTrue(find("11").isLiked());
        assertEquals(ImgObj.SYNC_STATUS_NOT_SYNC, find("11").getLike_sync_status());
        assertFalse(find("12").isLiked());

        obj.deleteFromDb();
        assertNull(find("11"));
        assertEquals("12", find("12").getSid());
    }

    @Test
    public void favouritesAndDownloadsInRowOrder() {
        // Rows are saved in the order 3, 1, 2, 4. Both queries return them in that save order
        // rather than sorted by sid: the favourites are the liked rows 3 and 1, and the downloads
        // are the downloaded rows 1 and 2.
        image("3", true, false);
        image("1", true, true);
        image("2", false, true);
        image("4", false, false);
        List<ImgObj> favorites = ImgObj.getFavoritesImages();
        assertEquals(2, favorites.size());
        assertEquals("3", favorites.get(0).getSid());
        assertEquals("1", favorites.get(1).getSid());
        List<ImgObj> downloads = ImgObj.getDownloadImages();
        assertEquals(2, downloads.size());
        assertEquals("1", downloads.get(0).getSid());
        assertEquals("2", downloads.get(1).getSid());
    }

    @Test
    public void canDeleteOnlyWithoutLikeDownloadOrPendingChange() {
        ImgObj obj = new ImgObj();
        // A new object has no like, no download and no pending sync, so both checks pass.
        assertTrue(obj.canDelete());
        assertTrue(obj.canDeleteFromFav());
        // A pending like sync blocks canDelete but not canDeleteFromFav.
        obj.setLike_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        assertFalse(obj.canDelete());
        assertTrue(obj.canDeleteFromFav());
        obj.setLike_sync_status(ImgObj.SYNC_STATUS_SYNC);
        assertTrue(obj.canDelete());
        // A download blocks both checks, and once the download is cleared a pending download sync
        // still blocks canDeleteFromFav.
        obj.setIs_downloaded(true);
        assertFalse(obj.canDelete());
        assertFalse(obj.canDeleteFromFav());
        obj.setIs_downloaded(false);
        obj.setDown_sync_status(ImgObj.SYNC_STATUS_NOT_SYNC);
        assertFalse(obj.canDeleteFromFav());
        obj.setDown_sync_status(0);
        // With the download flags cleared, a like on its own is enough to block canDelete.
        obj.liked(true);
        assertFalse(obj.canDelete());
    }

    @Test
    public void parcelRoundTrip() {
        ImgObj obj = new ImgObj();
        obj.setSid("42");
        obj.setTop(1.5f);
        obj.setVote(3);
        obj.setCrop(2);
        obj.setCountLikes(9);
        obj.liked(true);
        obj.setDown_sync_status(ImgObj.SYNC_STATUS_SYNC);
        obj.setUser("me@example.org");
        obj.setUpdated_date(1234L);
        Parcel parcel = Parcel.obtain();
        obj.writeToParcel(parcel, 0);
        // The position goes back to 0 so that CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        ImgObj copy = ImgObj.CREATOR.createFromParcel(parcel);
        // Besides equals, each field set above is also checked on the copy.
        assertEquals(obj, copy);
        assertEquals(1.5f, copy.getTop(), 0f);
        assertEquals(3, copy.getVote());
        assertEquals(2, copy.getCrop());
        assertEquals(9, copy.countLikes);
        assertTrue(copy.isLiked());
        assertEquals(ImgObj.SYNC_STATUS_SYNC, copy.getDown_sync_status());
        assertEquals("me@example.org", copy.getUser());
        assertEquals(1234L, copy.getUpdated_date());
    }
}

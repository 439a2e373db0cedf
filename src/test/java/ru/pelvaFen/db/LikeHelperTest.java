/*
 * Checks LikeHelper against the server held by ServerRule. A like or an unlike changes what
 * LikeHelper.isLiked answers and sends a favourite-badge broadcast at once, while the ImgObj row
 * and the server's favourites are updated later, so the tests wait on the row's like_sync_status
 * before checking the server. Without an active network the row is still written as liked, but it
 * stays unsynced and the server gets nothing.
 */
package ru.pelvaFen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.ServerRule;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DataStoreEditor;

@RunWith(RobolectricTestRunner.class)
public class LikeHelperTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCache() {
        // LikeHelper.mItems is static, so it is emptied after each test to keep one test's likes
        // out of the next.
        LikeHelper.mItems.clear();
    }

    private static ImgObj row(String sid) {
        return new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
    }

    /**
     * Counts every badge broadcast the application has sent so far in this test, so after a like
     * and then an unlike it reads 2.
     */
    private int badges() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE".equals(intent.getAction())) count++;
        }
        return count;
    }

    private static ImgObj image(String sid) {
        ImgObj imgObj = new ImgObj();
        imgObj.setSid(sid);
        return imgObj;
    }

    @Test
    public void likeAndUnlikeReachTheServerAndEndSynced() {
        DataStoreEditor store = new DataStoreEditor(app);
        // An email and a user_auch value are stored first, and the server's favourites are then
        // checked under that email.
        store.putString("user_email", "user@example.org");
        store.putString("user_auch", "auth-1");
        ImgObj imgObj = image("104");

        LikeHelper.like(app, imgObj);
        assertTrue(LikeHelper.isLiked("104"));
        assertEquals(1, badges());
        // The first half of the condition guards the second, because the row does not exist until
        // LikeHelper has saved it.
        ServerRule.await(() -> row("104") != null && row("104").getLike_sync_status() == ImgObj.SYNC_STATUS_SYNC);
        assertTrue(row("104").is_liked());
        assertEquals(Collections.singleton("104"), server.server().favorites("user@example.org"));

        LikeHelper.unLike(app, imgObj);
        assertFalse(LikeHelper.isLiked("104"));
        assertEquals(2, badges());
        ServerRule.await(() -> !row("104").is_liked() && row("104").getLike_sync_status() == ImgObj.SYNC_STATUS_SYNC);
        assertTrue(server.server().favorites("user@example.org").isEmpty());
    }

    @Test
    public void withoutNetworkTheLikeStaysPending() {
        // A null active network info makes the connectivity manager report no network for the rest
        // of this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LikeHelper.like(app, image("105"));
        ServerRule.await(() -> row("105") != null);
        assertTrue(row("105").is_liked());
        assertEquals(ImgObj.SYNC_STATUS_NOT_SYNC, row("105").getLike_sync_status());
        // The server's favourites under the app's identificator stay empty.
        assertTrue(server.server().favorites(FonApplication.getInstance().getIdentificator()).isEmpty());
    }
}

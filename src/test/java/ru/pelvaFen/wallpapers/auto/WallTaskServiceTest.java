/*
 * Tests how WallTaskService.startTaskService schedules the auto change for each type of service:
 * type 1 sets a repeating alarm, type 2 queues WorkManager work under WORK_NAME, and the unlock
 * and enabled settings decide which foreground service is started, if any. Each test begins with a
 * folder of one blue picture, auto change enabled and 5 in countAutoWall, with WorkManager
 * replaced by one that runs in place. The WorkManager delegate is cleared after each test, so no
 * test inherits another's work.
 */
package ru.pelvaFen.wallpapers.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelvaFen.wallpapers.auto.AutoWallpapers.assertColour;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelvaFen.ShadowWallpapers;
import ru.pelvaFen.helpers.DataStoreEditor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// WorkManager reads the clock itself: instrumented, it reads Robolectric's.
@Config(shadows = ShadowWallpapers.class, instrumentedPackages = "androidx.work")
public class WallTaskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AutoWallpapers.oneFolderPicture(app, Color.BLUE);
        AutoWallpapers.useTestWorkManager(app);
        AutoWallpaperHelper.enabled(app, true);
        // The 5 here becomes the 5-minute interval that both scheduling tests check.
        new DataStoreEditor(app).putInt("countAutoWall", 5);
    }

    @After
    public void tearDown() {
        // Removes the WorkManager installed by useTestWorkManager so it cannot carry into the next
        // test.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void theAlarmRepeatsAtTheIntervalAndItsChangeSetsAPicture() throws Exception {
        AutoWallpaperHelper.setTypeOfService(app, 1);
        WallTaskService.startTaskService(app, true);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every 5 * 60_000 = 300000 ms and first fires one interval from now on
        // the elapsed-realtime clock.
        assertEquals(5 * 60_000L, alarm.getIntervalMs());
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60_000L, alarm.getTriggerAtMs());
        // The alarm type starts no service; sending the alarm's PendingIntent by hand and idling
        // the main looper runs the change.
        assertNull(shadowOf(app).getNextStartedService());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertColour(Color.BLUE, ShadowWallpapers.home);

        // Restarted by another service, the alarm is gone.
        AutoWallpaperHelper.setTypeOfService(app, 0);
        WallTaskService.startTaskService(app, true);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void workManagersChangeComesAfterTheIntervalAndQueuesTheNext() throws Exception {
        AutoWallpaperHelper.setTypeOfService(app, 2);
        WallTaskService.startTaskService(app, true);
        // Right after scheduling there is one job, still waiting.
        assertEquals(List.of(WorkInfo.State.ENQUEUED), states());

        // At four minutes nothing is set; the fifth minute runs the job, which then shows
        // SUCCEEDED next to a newly enqueued follow-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(ShadowWallpapers.home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertColour(Color.BLUE, ShadowWallpapers.home);
        assertEquals(List.of(WorkInfo.State.ENQUEUED, WorkInfo.State.SUCCEEDED), states());

        WallTaskService.cancelAllTasks(app);
        // Cancelling reaches only the waiting job: the finished one stays SUCCEEDED and the queued
        // one becomes CANCELLED.
        assertEquals(List.of(WorkInfo.State.SUCCEEDED, WorkInfo.State.CANCELLED), states());
    }

    @Test
    public void onUnlockOnlyTheScreenServiceRunsAndNothingWhileOff() {
        AutoWallpaperHelper.setUnlockChangeWall(app, true);
        // With the unlock setting on exactly one service starts, ForegroundServiceLook, and
        // ForegroundService is not started as well.
        WallTaskService.startTaskService(app, true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundServiceLook.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        AutoWallpaperHelper.setUnlockChangeWall(app, false);
        WallTaskService.startTaskService(app, true);
        // With the unlock setting off, ForegroundService is the one started.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AutoWallpaperHelper.enabled(app, false);
        WallTaskService.startTaskService(app, true);
        // Once auto change is disabled, startTaskService starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // In the order of WorkInfo.State.
    private List<WorkInfo.State> states() throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        // getWorkInfosForUniqueWork returns a future, and get() waits for its list.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(WallTaskService.WORK_NAME).get()) {
            states.add(info.getState());
        }
        // Sorted so the comparison does not depend on the order the jobs are returned in.
        Collections.sort(states);
        return states;
    }
}

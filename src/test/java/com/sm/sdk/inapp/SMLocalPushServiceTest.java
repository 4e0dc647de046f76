/*
 * Robolectric tests for SMLocalPushService. Each test writes rows into SMPushHelper's push table
 * for the current hour and minute, starts the service, waits for its background task, and reads
 * the notifications it posted. schedule has to land in the same minute that the service later
 * reads, so it waits out the last five seconds of a minute. reset clears notifications, rows and
 * the SMSAVE preferences when one test runs the service twice. Together the tests pin the
 * notification's content, how type and schema choose the tap target, the skipping of other
 * installed packages, repeat runs in one minute, and the broadcast sent on destroy.
 */
package com.sm.sdk.inapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sm.sdk.inapp.database.SMPushHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMLocalPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rows are inserted straight into the table, so each test controls every column the service
     * reads.
     */
    private final SMPushHelper helper = new SMPushHelper(this.app);

    /** Puts a row for this minute, once the minute has time left for the service to run in it. */
    private void schedule(String packageName, String schema, int type) throws Exception {
        // Leaves at least five seconds before the minute changes. For example, at 10:04:57 it
        // sleeps until 10:05:00, and the row then gets minute 5, matching the service's run.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(200);
        }
        Calendar now = Calendar.getInstance();
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // A real 8×8 PNG gives SMPushHelper.getIcon something decodable, so the notification can
        // carry the large icon that the first test asserts.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        ContentValues row = new ContentValues();
        row.put("package_name", packageName);
        row.put("title", "Sale");
        row.put("content", "Half price today");
        row.put("schema", schema);
        row.put("type", type);
        row.put("icon", icon.toByteArray());
        // HOUR_OF_DAY runs from 0 to 23, matching how the hour column is compared.
        row.put("hour", now.get(Calendar.HOUR_OF_DAY));
        row.put("minute", now.get(Calendar.MINUTE));
        this.helper.getWritableDatabase().insert(SMPushHelper.TABLE, null, row);
    }

    /**
     * Cancelling all notifications empties the list before the next start, so get(0) afterwards is
     * the new notification.
     */
    private void reset() {
        ((NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        this.helper.getWritableDatabase().delete(SMPushHelper.TABLE, null, null);
        // commit writes synchronously, so the cleared preferences are in place before the next
        // start.
        this.app.getSharedPreferences("SMSAVE", 0).edit().clear().commit();
    }

    /** Starts the service as Android does and waits for its task; gives the notifications posted. */
    private List<Notification> start() throws Exception {
        // Flags 0 and startId 1 are what a first plain startService call delivers.
        Robolectric.buildService(SMLocalPushService.class).create().startCommand(0, 1);
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this no-op finishes only after any
        // task queued before it, such as one started with AsyncTask.execute.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // The 10-second limit makes a stuck task fail the test instead of hanging it.
        after.get(10, TimeUnit.SECONDS);
        // Runs work posted to the main thread, such as onPostExecute, before the notifications are
        // read.
        shadowOf(getMainLooper()).idle();
        return shadowOf((NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String opens(Notification notification) {
        // Gives the data URI of the Intent saved inside the notification's tap PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void postsTheNotificationScheduledForThisMinute() throws Exception {
        schedule("com.example.deal", "app://deal", SmInAppSDK.SM_APP_LIVE);
        List<Notification> posted = start();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", notification.extras.getString(Notification.EXTRA_TEXT));
        // The big text style is expected to repeat the content, so the full text shows when the
        // notification is expanded.
        assertEquals("Half price today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals(R.drawable.sm_sdk_icon_bag, notification.icon);
        // Masking with the flag ignores other flag bits. Auto-cancel removes the notification once
        // it is tapped.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals("app://deal?campaign=random&format=full", opens(notification));
    }

    @Test
    public void theTapOpensThisAppsCampaignOrTheSchemaByType() throws Exception {
        schedule("com.example.deal", "http://deal", SmInAppSDK.SM_APP_LIVE);
        assertEquals("app://com.lorbevex.howold?campaign=1&format=full", opens(start().get(0)));
        reset();
        schedule("com.example.deal", "http://deal", 0);
        // With type 0, the schema is opened unchanged.
        assertEquals("http://deal", opens(start().get(0)));
    }

    @Test
    public void anInstalledPackageIsPostedOnlyWhenItIsThisApp() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.deal";
        shadowOf(this.app.getPackageManager()).installPackage(installed);
        schedule("com.example.deal", "app://deal", SmInAppSDK.SM_APP_LIVE);
        // An installed package that is not this app gets no notification.
        assertEquals(0, start().size());
        reset();
        schedule(this.app.getPackageName(), "app://deal", SmInAppSDK.SM_APP_LIVE);
        // A row for the test app's own package, which is installed, is still posted.
        assertEquals(1, start().size());
    }

    @Test
    public void postsNothingWithoutARowAndOnceAMinute() throws Exception {
        // An empty table gives no notification.
        assertEquals(0, start().size());
        schedule("com.example.deal", "app://deal", SmInAppSDK.SM_APP_LIVE);
        start();
        // Without a reset, the first run's notification is still active, so a count of 1 means the
        // second run in the same minute added none.
        assertEquals(1, start().size());
    }

    @Test
    public void destroyedItTellsTheHost() {
        // Destroying the service, even without a start command, is expected to send this
        // broadcast.
        Robolectric.buildService(SMLocalPushService.class).create().destroy();
        // Robolectric starts each test with an empty broadcast list, so get(0) is the first
        // broadcast sent in this test.
        assertEquals("com.sm.inapp.sdk.ServiceProgress", shadowOf(this.app).getBroadcastIntents().get(0).getAction());
    }
}

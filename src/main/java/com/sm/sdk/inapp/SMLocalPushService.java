/*
 * Runs one background check each time the service is started and posts at most one local
 * notification per minute, built from entries SMPushHelper returns for the current hour and
 * minute. onStartCommand opens the SMSAVE preferences and starts a PushLocal task. Its
 * doInBackground loads title, content and schema, builds the notification and records a LASTPUSH
 * key. onPostExecute then decides on the main thread whether to show it. The title, content and
 * schema fields are shared between checkTimeLimit and push, so checkTimeLimit must run first.
 */
package com.sm.sdk.inapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.sm.sdk.inapp.database.SMPushHelper;
import com.sm.sdk.inapp.util.SMUtil;

import java.util.Calendar;

import android.support.v4.app.NotificationCompat;

public class SMLocalPushService extends Service {
    /**
     * Set in onStartCommand and used by the background task to store the last-push key, so they
     * are null until the service has been started once.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences share;
    private SMPushHelper smPushHelper;
    /**
     * Filled by checkTimeLimit for the current hour and minute and read by push; empty until the
     * first check.
     */
    private String title = "";
    private String content = "";
    private String schema = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Run Service", "OnCreate");
        // The helper lives as long as the service instance and is closed in onDestroy.
        this.smPushHelper = new SMPushHelper(getApplicationContext());
        this.smPushHelper.getReadableDatabase();
        this.smPushHelper.getWritableDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.share = getSharedPreferences("SMSAVE", MODE_PRIVATE);
        this.edit = this.share.edit();
        Log.e("Run Service", "Run");
        // Every start launches a new task, so several starts within one minute each run a check;
        // only the LASTPUSH key keeps them from posting twice.
        new PushLocal().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be used through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("LocalService", "onDestroy");
        this.smPushHelper.close();
        // The ServiceProgress broadcast goes out after the helper is closed, announcing that the
        // service instance has ended.
        sendBroadcast(new Intent("com.sm.inapp.sdk.ServiceProgress"));
    }

    /**
     * Does the database reads and notification building off the main thread, then posts from
     * onPostExecute on the main thread.
     */
    private class PushLocal extends AsyncTask<Void, Void, Boolean> {
        NotificationManager notificationManager;
        /**
         * Configured by push on the worker thread and only built in onPostExecute, and only when
         * doInBackground returned true.
         */
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(getBaseContext());
        /**
         * Captured when the task is constructed and used for the dedup key and the package lookup.
         * checkTimeLimit and push each read their own fresh Calendar instead.
         */
        Calendar calendar = Calendar.getInstance();

        public PushLocal() {
            this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Truncating the current millisecond time gives each post a new id, so a notification
            // does not replace an earlier one.
            int id = (int) System.currentTimeMillis();
            if (result) {
                // If the package stored for this time is installed, the notification is shown only
                // when that package is this app itself. If it is not installed, the notification
                // is always shown.
                if (SMUtil.isPackageInstalled(smPushHelper.getPackageName(this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE)), getApplicationContext())) {
                    if (smPushHelper.getPackageName(this.calendar.get(Calendar.HOUR_OF_DAY), this.calendar.get(Calendar.MINUTE)).equals(getPackageName())) {
                        this.notificationManager.notify(id, this.notificationCompat.build());
                        return;
                    }
                    return;
                }
                this.notificationManager.notify(id, this.notificationCompat.build());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean pushed = false;
            Log.e("HOUR: ", "" + this.calendar.get(Calendar.HOUR_OF_DAY));
            Log.e("MINUTE: ", "" + this.calendar.get(Calendar.MINUTE));
            Log.e("SECOND: ", "" + this.calendar.get(Calendar.SECOND));
            // Key is year:week:day:hour:minute with no zero padding, so 9:05 ends in ":9:5"; equal
            // keys mean the same minute.
            String check = "" + this.calendar.get(Calendar.YEAR) + ":" + this.calendar.get(Calendar.WEEK_OF_YEAR) + ":" + this.calendar.get(Calendar.DAY_OF_MONTH) + ":" + this.calendar.get(Calendar.HOUR_OF_DAY) + ":" + this.calendar.get(Calendar.MINUTE);
            // checkTimeLimit must run before push because it fills the fields push reads. The ""
            // default never matches a built key, since every key contains colons.
            if (checkTimeLimit() && !check.equals(share.getString("LASTPUSH", ""))) {
                push(title, content, schema);
                edit.putString("LASTPUSH", check);
                // commit writes synchronously, which is acceptable here because this runs on the
                // worker thread.
                edit.commit();
                pushed = true;
            }
            return pushed;
        }

        private synchronized boolean checkTimeLimit() {
            Calendar calendar = Calendar.getInstance();
            title = smPushHelper.getTitle(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            content = smPushHelper.getContent(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            schema = smPushHelper.getSchema(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // True when any one of the three values is non-empty, so a row with only a schema
            // still produces a notification.
            return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || !TextUtils.isEmpty(schema);
        }

        private synchronized void push(String title, String content, String schema) {
            Intent notificationIntent;
            Log.e("SCHEMA", schema);
            Calendar calendar = Calendar.getInstance();
            int type = smPushHelper.getType(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // For the SM_APP_LIVE type, the tap target is a deep link; any other type opens the
            // schema URI unchanged.
            if (type == SmInAppSDK.SM_APP_LIVE) {
                if (schema.contains("app://")) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema + "?campaign=random&format=full"));
                    Log.e("OPEN_APP", schema);
                } else if (type == SmInAppSDK.SM_APP_LIVE) {
                    notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("app://" + getPackageName() + "?campaign=" + smPushHelper.getId(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) + "&format=full"));
                    Log.e("OPEN_APP_LIVE", schema);
                } else {
                    notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema));
                    Log.e("OPEN_APP_DIE", schema);
                }
            } else {
                notificationIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(schema));
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(SMLocalPushService.this, 0, notificationIntent, 0);
            Bitmap myicon = smPushHelper.getIcon(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            // Auto-cancel removes the notification when tapped. BigTextStyle lets the full content
            // show when expanded. Max priority together with DEFAULT_ALL asks for sound, vibration
            // and lights.
            this.notificationCompat.setSmallIcon(R.drawable.sm_sdk_icon_bag).setLargeIcon(myicon).setAutoCancel(true).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL).setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        }
    }
}

/*
 * Robolectric tests for SMPayActivity's offer flow against a local HTTP server, started from
 * stubs/offer_server.py on port 8089. open launches the screen with a title, the item id
 * level_pack and a country, then pumps the main looper while the loading dialog shows so that
 * network results arrive. install makes a package count as installed and launchable. The tests
 * cover which offers are listed, the tracking page opened on a choice, the pending, installed and
 * opened steps that lead to a PAYMENT_COMPLETE broadcast and a pair row, a country with no offers,
 * and a screen with no server.
 */
package com.sm.sdk.inapp.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.sdk.inapp.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SMPayActivityTest {
    private static final String ITEM = "level_pack";
    private final Application app = RuntimeEnvironment.getApplication();
    private Process server;

    private void startServer() throws Exception {
        // Needs python3 on the PATH. redirectErrorStream merges stderr into stdout, so the read
        // below also sees startup errors.
        this.server = new ProcessBuilder("python3", "stubs/offer_server.py", "8089").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which serves as the ready signal. A
        // server that prints nothing would hang here.
        new BufferedReader(new InputStreamReader(this.server.getInputStream())).readLine();
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test. server is null when the test never started one. In the second
        // test it runs again after an explicit call, and waitFor then returns at once.
        if (this.server != null) {
            this.server.destroy();
            // Waiting for the process to exit frees port 8089 before the next test starts a
            // server.
            this.server.waitFor();
        }
    }

    private void install(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(main);
        // A MAIN/LAUNCHER filter lets the package manager resolve a launch intent for the package,
        // which the open_cpi click in the second test relies on.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private SMPayActivity open(String country) throws Exception {
        // The title carries HTML bold tags. The first test expects the plain text "Unlock Level
        // pack", so the tags are rendered, not shown.
        Intent intent = new Intent(this.app, SMPayActivity.class)
                .putExtra("TEXT_TITLE", "Unlock <b>Level pack</b>")
                .putExtra("PACKAGE_NAME", ITEM)
                .putExtra("COUNTRY", country);
        SMPayActivity activity = Robolectric.buildActivity(SMPayActivity.class, intent).setup().get();
        // The loop waits at most 500 × 20 ms, which is 10 s, and stops as soon as no dialog is
        // showing.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            // Idling the main looper delivers the Volley responses and the UI updates they
            // trigger.
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(SMPayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int status(SMPayActivity activity) {
        // getCreatedFromResId gives the drawable's resource id, so the status can be compared
        // against R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(this.app).getBroadcastIntents();
        // Picks the newest broadcast. It throws when nothing has been sent.
        return sent.get(sent.size() - 1);
    }

    private SMPayActivity chooseFirstOffer() throws Exception {
        startServer();
        // Marks com.example.wordgarden installed before the list loads, so the count of 2 below
        // covers only offers that are not on the device.
        install("com.example.wordgarden");
        SMPayActivity activity = open("US");
        HListView list = (HListView) activity.findViewById(R.id.list_cpi);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is Star Runner, so item 0, tapped next, is the offer the later asserts expect to
        // be Puzzle Island. The stub HListView's child 0 is its row layout, and that row's child 0
        // is the first item's view, whose click becomes an item click for position 0.
        assertEquals("Star Runner", ((Apps) list.getItemAtPosition(1)).getName());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void listsTheCountrysOffersThatAreNotInstalledAndOpensTheChosenOne() throws Exception {
        SMPayActivity activity = chooseFirstOffer();
        assertEquals("Unlock Level pack", text(activity, R.id.text_step1));
        // After a choice the list is hidden and the chosen offer's panel is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.list_cpi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_choose).getVisibility());
        assertEquals("Puzzle Island", text(activity, R.id.name));
        assertEquals("Open Puzzle Island", text(activity, R.id.text_step2));
        // Choosing starts the tracking screen at once, carrying the country and the offer's link.
        Intent tracking = shadowOf(activity).getNextStartedActivity();
        assertEquals("US", tracking.getStringExtra("COUNTRY"));
        activity.findViewById(R.id.layout_choose).performClick();
        // Tapping the chosen panel opens the same link again.
        assertEquals(tracking.getStringExtra("LINK"), shadowOf(activity).getNextStartedActivity().getStringExtra("LINK"));
        SMTrackingActivity page = Robolectric.buildActivity(SMTrackingActivity.class, tracking).setup().get();
        // The tracking screen loads the offer's link into its WebView.
        assertEquals("http://localhost:8089/track/puzzle", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theChosenOfferUnlocksTheItemOnlyAfterItsAppIsInstalledAndOpened() throws Exception {
        chooseFirstOffer();
        // With the server gone, whatever the reopened screen shows can only come from what the
        // device stored during the first open.
        stopServer();
        SMPayActivity activity = open("US");
        // Only the first open's loading dialog is counted, so reopening with a chosen offer shows
        // no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Open Puzzle Island", text(activity, R.id.text_step2));
        // Until the offer's app is installed, the status is pending and both buttons are off.
        assertEquals(R.drawable.ic_pending_sm, status(activity));
        assertFalse(activity.findViewById(R.id.open_cpi).isEnabled());
        assertFalse(activity.findViewById(R.id.get_link).isEnabled());

        install("com.example.puzzleisland");
        // The PACKAGE_ADDED broadcast uses a package: data URI. Idling delivers it to the screen's
        // receiver.
        this.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzleisland")));
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_done_sm, status(activity));
        assertTrue(activity.findViewById(R.id.open_cpi).isEnabled());
        // get_link stays off until the installed app has been opened.
        assertFalse(activity.findViewById(R.id.get_link).isEnabled());

        activity.findViewById(R.id.open_cpi).performClick();
        // open_cpi launches the installed app and then enables get_link.
        assertEquals("com.example.puzzleisland", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.findViewById(R.id.get_link).isEnabled());

        // A fresh screen restores the opened state: open_cpi is off and get_link is on.
        SMPayActivity again = open("US");
        assertFalse(again.findViewById(R.id.open_cpi).isEnabled());
        assertTrue(again.findViewById(R.id.get_link).isEnabled());
        again.findViewById(R.id.get_link).performClick();
        // Unlocking broadcasts PAYMENT_COMPLETE with the item as ID, stores one pair row and
        // closes the screen.
        assertEquals("com.sm.inapp.sdk.PAYMENT_COMPLETE", lastBroadcast().getAction());
        assertEquals(ITEM, lastBroadcast().getStringExtra("ID"));
        assertEquals(1, DatabaseUtils.queryNumEntries(new PairHelper(this.app).getReadableDatabase(), "pair"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCountryWithoutOffersCompletesThePayment() throws Exception {
        startServer();
        // ZZ is expected to have no offers, so the screen completes the payment and finishes right
        // away.
        SMPayActivity activity = open("ZZ");
        assertTrue(activity.isFinishing());
        assertEquals("com.sm.inapp.sdk.PAYMENT_COMPLETE", lastBroadcast().getAction());
    }

    @Test
    public void withoutAServerTheScreenStaysAndCloses() throws Exception {
        SMPayActivity activity = open("US");
        // Without a server, the loading dialog is dismissed after the error while the screen stays
        // open until close is tapped.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}

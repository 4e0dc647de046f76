/*
 * Requests the offer list as a JSON array from the server address stored in the host app's
 * manifest meta-data under SM_SERVER, with the country added as a query parameter. getInstance
 * hands out one shared object. init must run before getApiDownload, because init creates the
 * SMVolley queue and reads the address. Without init, both the address and the queue are null.
 */
package com.sm.sdk.inapp.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public final class SMNetworkOperator {
    private static SMNetworkOperator instance;
    private String server;

    public static synchronized SMNetworkOperator getInstance() {
        if (instance == null) {
            instance = new SMNetworkOperator();
        }
        return instance;
    }

    public SMNetworkOperator init(Context context) {
        SMVolley.init(context);
        try {
            // When the app has no meta-data bundle, metaData is null and this line throws. When
            // the key is missing, server stays null.
            this.server = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SM_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void getApiDownload(String country, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        String url = Uri.parse(this.server).buildUpon().appendQueryParameter("country", country).build().toString();
        // Volley delivers the listener and errorListener callbacks on the main thread.
        SMVolley.getRequestQueue().add(new JsonArrayRequest(url, listener, errorListener));
    }
}

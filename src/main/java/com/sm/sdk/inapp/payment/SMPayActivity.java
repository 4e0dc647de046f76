/*
 * Screen where the user finishes three steps: install a suggested app, open it, then press Get.
 * After Get it sends a PAYMENT_COMPLETE broadcast carrying the calling package. onCreate reads the
 * title, calling package and country from the intent. If ClickHelper already holds a chosen app
 * for that package, it restores the step view; otherwise it fetches apps for the country through
 * SMNetworkOperator and lists only those not installed. Choosing an app records it in ClickHelper
 * and opens SMTrackingActivity. An install broadcast then enables the open step, opening records
 * it in OpenHelper, and Get records the calling package in PairHelper.
 */
package com.sm.sdk.inapp.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.sdk.inapp.R;
import com.sm.sdk.inapp.network.SMNetworkOperator;
import com.sm.sdk.inapp.network.SMVolley;
import com.sm.sdk.inapp.util.SMUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SMPayActivity extends Activity {
    /**
     * Backed directly by list, so items added to list appear after notifyDataSetChanged.
     */
    private SuggestAppAdapter adapter;
    private NetworkImageView avatar;
    private ClickHelper clickHelper;
    private ImageView close;
    private ProgressDialog dialog;
    private Button get_link;
    private ImageView img_status;
    private LinearLayout layout_choose;
    private HListView list_cpi;
    private TextView name;
    private SMNetworkOperator networkOperator;
    private RelativeLayout one;
    private OpenHelper openHelper;
    private Button open_cpi;
    private PairHelper pairHelper;
    private ProgressDialog progressDialog;
    private TextView text_step1;
    private TextView text_step2;
    private TextView text_step3;
    private RelativeLayout three;
    private RelativeLayout two;
    private String cpi_name = "";
    /**
     * Package of the chosen suggested app. It is restored from ClickHelper in onCreate, replaced
     * on item click, and read by the install receiver and the open and choose handlers.
     */
    private String package_name = "";
    /**
     * Calling package from the PACKAGE_NAME extra; it is the key under which the choice is stored
     * and the value sent when Get is pressed.
     */
    private String package_current = "";
    private ArrayList<Apps> list = new ArrayList<>();
    private String title_step1 = "";
    private String country = "";
    /**
     * Fires for any package install but only checks whether the chosen package is now present. An
     * unrelated install therefore changes nothing, while installing the chosen one enables the
     * open step and shows the done icon.
     */
    private BroadcastReceiver app_install = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SMUtil.isPackageInstalled(SMPayActivity.this.package_name, context)) {
                SMPayActivity.this.open_cpi.setEnabled(true);
                SMPayActivity.this.img_status.setImageResource(R.drawable.ic_done_sm);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_pay);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setCancelable(false);
        // This dialog is the one shown while the app list loads and dismissed on either response.
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage("Loading...");
        this.dialog.setCancelable(false);
        this.clickHelper = new ClickHelper(this);
        this.openHelper = new OpenHelper(this);
        this.pairHelper = new PairHelper(this);
        // All three helpers stay open for the activity's lifetime and are closed in onDestroy.
        this.clickHelper.getWritableDatabase();
        this.openHelper.getWritableDatabase();
        this.pairHelper.getWritableDatabase();
        this.networkOperator = SMNetworkOperator.getInstance().init(this);
        this.avatar = (NetworkImageView) findViewById(R.id.avatar);
        this.name = (TextView) findViewById(R.id.name);
        this.img_status = (ImageView) findViewById(R.id.img_status);
        this.layout_choose = (LinearLayout) findViewById(R.id.layout_choose);
        this.text_step1 = (TextView) findViewById(R.id.text_step1);
        this.text_step2 = (TextView) findViewById(R.id.text_step2);
        this.text_step3 = (TextView) findViewById(R.id.text_step3);
        this.list_cpi = (HListView) findViewById(R.id.list_cpi);
        this.adapter = new SuggestAppAdapter(this, R.layout.sm_item_list_horizontal, this.list);
        this.list_cpi.setAdapter(this.adapter);
        this.open_cpi = (Button) findViewById(R.id.open_cpi);
        this.get_link = (Button) findViewById(R.id.get_link);
        this.one = (RelativeLayout) findViewById(R.id.one);
        this.two = (RelativeLayout) findViewById(R.id.two);
        this.three = (RelativeLayout) findViewById(R.id.three);
        this.close = (ImageView) findViewById(R.id.close);
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMPayActivity.this.finish();
            }
        });
        // getStringExtra returns null for a missing extra, so an absent extra replaces the
        // empty-string default with null.
        Intent intent = getIntent();
        if (intent != null) {
            this.title_step1 = intent.getStringExtra("TEXT_TITLE");
            this.package_current = intent.getStringExtra("PACKAGE_NAME");
            this.country = intent.getStringExtra("COUNTRY");
        }
        this.list_cpi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Apps cpi = (Apps) adapterView.getItemAtPosition(position);
                // The click is stored keyed by the app's package together with the calling
                // package; step two's label then reads the name back from ClickHelper.
                SMPayActivity.this.clickHelper.add(cpi.getPackage_name(), cpi.getName(), cpi.getLink(), cpi.getIcon(), SMPayActivity.this.package_current);
                SMPayActivity.this.package_name = cpi.getPackage_name();
                SMPayActivity.this.layout_choose.setVisibility(View.VISIBLE);
                SMPayActivity.this.avatar.setImageUrl(cpi.getIcon(), SMVolley.getImageLoader());
                SMPayActivity.this.name.setText(cpi.getName());
                // The list is hidden once an app is chosen, so only one app can be picked per
                // screen.
                SMPayActivity.this.list_cpi.setVisibility(View.GONE);
                SMPayActivity.this.text_step2.setText(Html.fromHtml("Open<b> " + SMPayActivity.this.clickHelper.getNameApp(cpi.getPackage_name()) + "</b>"));
                // Opens the tracking page for the app's link straight after choosing.
                Intent goDownload = new Intent(SMPayActivity.this, SMTrackingActivity.class);
                goDownload.putExtra("LINK", cpi.getLink());
                goDownload.putExtra("COUNTRY", SMPayActivity.this.country);
                SMPayActivity.this.startActivity(goDownload);
            }
        });
        this.open_cpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling Get here makes opening the chosen app the condition for step three.
                SMPayActivity.this.get_link.setEnabled(true);
                // Name, link and icon are copied from the ClickHelper row, so the item click must
                // have stored that package first.
                SMPayActivity.this.openHelper.add(SMPayActivity.this.package_name, SMPayActivity.this.clickHelper.getNameApp(SMPayActivity.this.package_name), SMPayActivity.this.clickHelper.getLinkApp(SMPayActivity.this.package_name), SMPayActivity.this.clickHelper.getIconApp(SMPayActivity.this.package_name), SMPayActivity.this.package_current);
                Intent intent2 = SMPayActivity.this.getPackageManager().getLaunchIntentForPackage(SMPayActivity.this.package_name);
                SMPayActivity.this.startActivity(intent2);
            }
        });
        this.get_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the calling package, then sends the completion broadcast with it in the
                // ID extra and closes the screen.
                SMPayActivity.this.pairHelper.add(SMPayActivity.this.package_current);
                Intent intent2 = new Intent("com.sm.inapp.sdk.PAYMENT_COMPLETE");
                intent2.putExtra("ID", SMPayActivity.this.package_current);
                SMPayActivity.this.sendBroadcast(intent2);
                SMPayActivity.this.finish();
            }
        });
        this.layout_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chosen app's card reopens the tracking page for its stored link, for
                // example to retry the download.
                Log.e("LINK: ", SMPayActivity.this.clickHelper.getLinkApp(SMPayActivity.this.package_name));
                Intent goDownload = new Intent(SMPayActivity.this, SMTrackingActivity.class);
                goDownload.putExtra("LINK", SMPayActivity.this.clickHelper.getLinkApp(SMPayActivity.this.package_name));
                goDownload.putExtra("COUNTRY", SMPayActivity.this.country);
                SMPayActivity.this.startActivity(goDownload);
            }
        });
        // Package broadcasts carry package: URIs, so the filter only matches once the data scheme
        // is added.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addDataScheme("package");
        registerReceiver(this.app_install, intentFilter);
        this.text_step1.setText(Html.fromHtml(this.title_step1));
        // Restores an earlier choice made for this calling package, so reopening the screen
        // resumes at the right step.
        this.package_name = this.clickHelper.getPackageApp(this.package_current);
        // A non-zero result is treated as an existing choice, and the list request is skipped.
        if (this.clickHelper.getData(this.package_name) != 0) {
            this.list_cpi.setVisibility(View.GONE);
            this.layout_choose.setVisibility(View.VISIBLE);
            this.avatar.setImageUrl(this.clickHelper.getIconApp(this.package_name), SMVolley.getImageLoader());
            this.name.setText(this.clickHelper.getNameApp(this.package_name));
            this.text_step1.setText(Html.fromHtml(this.title_step1));
            this.text_step2.setText(Html.fromHtml("Open<b> " + this.clickHelper.getNameApp(this.package_name) + "</b>"));
            this.text_step3.setText(Html.fromHtml("Get"));
            this.get_link.setText("Get");
            // Installed and already opened: open is disabled and Get is enabled. Installed but not
            // opened: open is enabled and Get is disabled.
            if (SMUtil.isPackageInstalled(this.package_name, this)) {
                this.img_status.setImageResource(R.drawable.ic_done_sm);
                if (this.openHelper.getData(this.package_name) != 0) {
                    this.open_cpi.setEnabled(false);
                    this.get_link.setEnabled(true);
                    return;
                } else {
                    this.open_cpi.setEnabled(true);
                    this.get_link.setEnabled(false);
                    return;
                }
            }
            // Not yet installed: shows the pending icon and disables open, and the install
            // receiver will enable it later. Get keeps its layout state.
            this.img_status.setImageResource(R.drawable.ic_pending_sm);
            this.open_cpi.setEnabled(false);
            return;
        }
        // No stored choice, so the app list is requested and the chosen-app card stays hidden
        // until an item is picked.
        getApi();
        this.layout_choose.setVisibility(View.GONE);
    }

    private void getApi() {
        this.dialog.show();
        // The country from the intent selects which apps are offered; the responses arrive through
        // the listeners built below.
        this.networkOperator.getApiDownload(this.country, getSuccess(), getError());
    }

    private Response.Listener<JSONArray> getSuccess() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // The dialog is dismissed before parsing, so it closes even if parsing fails.
                SMPayActivity.this.dialog.dismiss();
                Log.e("DOWNLOAD", jsonArray.toString());
                try {
                    JSONObject jObject = null;
                    // An empty array means there is nothing to install. The screen then sends
                    // PAYMENT_COMPLETE, without the ID extra, and finishes.
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jObject = jsonArray.getJSONObject(i);
                            // The inner catch skips an entry missing a field while keeping the
                            // others; the outer catch covers a non-object element.
                            try {
                                String packagecpi = jObject.getString("package_name");
                                // Apps already on the device are not offered, since installing
                                // them is the step being tracked.
                                if (!SMUtil.isPackageInstalled(packagecpi, SMPayActivity.this)) {
                                    Apps cpi = new Apps();
                                    cpi.setName(jObject.getString("name"));
                                    cpi.setLink(jObject.getString("link"));
                                    cpi.setIcon(jObject.getString("icon"));
                                    cpi.setPackage_name(jObject.getString("package_name"));
                                    SMPayActivity.this.list.add(cpi);
                                    SMPayActivity.this.adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Intent intent = new Intent("com.sm.inapp.sdk.PAYMENT_COMPLETE");
                        SMPayActivity.this.sendBroadcast(intent);
                        SMPayActivity.this.finish();
                    }
                    // Here package_name is still the value ClickHelper returned in onCreate,
                    // because no item has been chosen yet.
                    if (SMUtil.isPackageInstalled(SMPayActivity.this.package_name, SMPayActivity.this)) {
                        SMPayActivity.this.open_cpi.setEnabled(true);
                    } else {
                        SMPayActivity.this.open_cpi.setEnabled(false);
                    }
                    SMPayActivity.this.text_step1.setText(Html.fromHtml(SMPayActivity.this.title_step1));
                    SMPayActivity.this.text_step2.setText(Html.fromHtml("Open<b> " + SMPayActivity.this.cpi_name + "</b>"));
                    SMPayActivity.this.text_step3.setText(Html.fromHtml("Get"));
                    SMPayActivity.this.get_link.setText("Get");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener getError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the dialog is dismissed; the list stays empty and no retry is
                // made.
                volleyError.printStackTrace();
                SMPayActivity.this.dialog.dismiss();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registerReceiver call in onCreate; the helpers are closed
        // before the superclass call.
        unregisterReceiver(this.app_install);
        this.clickHelper.close();
        this.openHelper.close();
        this.pairHelper.close();
        super.onDestroy();
    }
}

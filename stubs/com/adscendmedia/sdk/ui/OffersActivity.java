// Stand-in for the AdscendMedia offer wall SDK: no offers server, so the wall opens for the given
// publisher, wall and sub id and shows that no offers are available.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Hashtable;

public class OffersActivity extends Activity {

    /** Keys of the extra sub ids passed to the wall. */
    public static final String u = "sub1";
    public static final String v = "sub2";
    public static final String w = "sub3";

    private static final String EXTRA_PUBLISHER_ID = "publisher_id";
    private static final String EXTRA_ADWALL_ID = "adwall_id";
    private static final String EXTRA_SUB_ID = "sub_id";
    private static final String EXTRA_SUB_IDS = "sub_ids";

    /** The intent that opens the wall. */
    public static Intent Z(Context context, String publisherId, String adwallId, String subId,
                           Hashtable<String, String> subIds) {
        Intent intent = new Intent(context, OffersActivity.class);
        intent.putExtra(EXTRA_PUBLISHER_ID, publisherId);
        intent.putExtra(EXTRA_ADWALL_ID, adwallId);
        intent.putExtra(EXTRA_SUB_ID, subId);
        intent.putExtra(EXTRA_SUB_IDS, subIds);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText("No offers available for " + getIntent().getStringExtra(EXTRA_SUB_ID));
        setContentView(empty);
    }
}

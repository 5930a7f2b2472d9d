/*
 * Handles the install-referrer broadcast. The referrer is URL-decoded and parsed as a query
 * string. Any "ivc" parameter is rebroadcast as "login.referral.received" with an "ivc" extra. The
 * original intent is then forwarded to every other INSTALL_REFERRER receiver declared in this
 * app's package.
 */
package torvito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import torvito.core.Logger;
import torvito.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Logger.info("ReferralReceiver, referrer="
                + (referrer != null ? referrer : "null"));

        if (referrer != null) {
            try {
                // A referrer of "ivc%3DAB12%26utm%3Dx" decodes to "ivc=AB12&utm=x" and sends one
                // broadcast with ivc "AB12". Key matching ignores case, so "IVC" also matches. Bad
                // percent escapes throw IllegalArgumentException, which is caught, and forwarding
                // still runs.
                Map<String, String> params =
                        Utils.parseQuery(URLDecoder.decode(referrer, "UTF-8"));
                for (String key : params.keySet()) {
                    if (key.equalsIgnoreCase("ivc")) {
                        Intent referralIntent = new Intent("login.referral.received");
                        referralIntent.putExtra("ivc", params.get(key));
                        context.sendBroadcast(referralIntent);
                    }
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Forward the referrer to the app's other INSTALL_REFERRER receivers
        Intent keepAliveIntent = new Intent("com.android.vending.INSTALL_REFERRER");
        // setPackage limits the query to receivers inside this app.
        keepAliveIntent.setPackage(context.getApplicationContext().getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(keepAliveIntent, 0);
        for (ResolveInfo ri : receivers) {
            try {
                Class c = Class.forName(ri.activityInfo.name);
                // Skipping this receiver's own class keeps it from calling itself without end.
                if (!getClass().equals(c)) {
                    // Each other receiver is built through its no-argument constructor and called
                    // synchronously with the same context and intent. Classes that fail to load or
                    // build are skipped silently.
                    BroadcastReceiver other = (BroadcastReceiver) c.newInstance();
                    if (other != null) {
                        other.onReceive(context, intent);
                    }
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            }
        }
    }
}

package moo.locker.backend;

import android.net.UrlQuerySanitizer;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import moo.locker.backend.model.Ad;
import moo.locker.backend.model.Response;
import moo.locker.core.App;
import moo.locker.core.Error;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.util.Utils;

/**
 * Reports ad events to INSTALLED_LINK. Of these events, only the skip has a public method in this
 * class.
 */
public class InstalledBackend {

    public static final String SKIP_ADS = "skip_ad";

    private static final int INSTALLED_APP = 3;
    private static final int UNINSTALLED_APP = 4;
    private static final int SYNC_APP = 5;
    private static final int SKIPPED_APP = 6;
    private static final int OPENED_APP = 7;

    /**
     * Packs ad fields into a Bundle, which getParams later flattens into the form map.
     */
    private static Bundle getNewAdParams(Ad ad, int type) {
        Bundle params = new Bundle();
        params.putString("aid", ad.ad_id);
        if(ad.tracking_link != null) {
            // sid is read from the tracking link's query string. Without a tracking link no sid is
            // stored, and getParams then maps sid to null.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(ad.tracking_link);
            String sid = sanitizer.getValue("sid");
            params.putString("sid", sid);
        }
        params.putString("pt", ad.campaign_name);
        params.putString("dt", String.valueOf(type));

        String ct = Utils.getCurrentCountry();
        // "-" is sent when the country is unknown.
        params.putString("ct", ct == null ? "-" : ct);
        return params;
    }

    public Result postSkippedApp(Ad ad, int type) {
        if (!Utils.isOnline())
            return new Result(Error.OFFLINE);

        Result result = Http.request()
                .url(Link.INSTALLED_LINK)
                .post(getParams(SKIPPED_APP, getNewAdParams(ad, type)))
                .tag(getTag(SKIPPED_APP))
                .send();

        // On request failure, the original result is returned unchanged. On a rejected response, a
        // non-empty server message becomes a CUSTOM error.
        if(result.isSuccess()) {
            String json = (String) result.getResult();
            Response resp = null;

            try {
                resp = App.gson().fromJson(json, Response.class);
            } catch (JsonSyntaxException e) {

            }
            if (resp != null) {
                if (resp.success)
                    result = new Result(null, resp);
                else if (resp.message != null && !resp.message.isEmpty())
                    result = new Result(Error.CUSTOM, resp.message);
                else
                    result = new Result(Error.DATA);
            } else
                result = new Result(Error.DATA);
        }

        return result;
    }

    /**
     * did and app are sent for every type. op and the ad fields are added only for install, skip
     * and open; UNINSTALLED_APP and SYNC_APP get just the base keys.
     */
    private static Map<String, String> getParams(int type, Bundle params) {
        Map<String, String> map = new HashMap<>();
        map.put("view", "json");
        map.put("did", Utils.getUDID());

        if(type == INSTALLED_APP || type == SKIPPED_APP || type == OPENED_APP) {
            String op = "";
            switch (type) {
                case INSTALLED_APP:
                    op = "post_new_install_data";
                    break;
                case OPENED_APP:
                    op = "open_ad";
                    break;
                case SKIPPED_APP:
                    op = "skip_ad";
                    break;
            }
            map.put("op", op);
            map.put("aid", params.getString("aid"));
            map.put("sid", params.getString("sid"));
            map.put("pt", params.getString("pt"));
            map.put("dt", params.getString("dt"));
            map.put("ct", params.getString("ct"));
            map.put("ln", Utils.getCurrentLang());
            map.put("app_type", Utils.getAppType());
            map.put("pm", Utils.getDeviceName());
        }

        map.put("app", Utils.getAppId(App.getInstance()));
        return map;
    }

    private static String getTypeDescription(int type) {
        String description = "";
        switch (type) {
            case INSTALLED_APP: description ="INSTALLED_APP";

                break;
            case UNINSTALLED_APP: description ="UNINSTALLED_APP";
                break;
            case SKIPPED_APP: description ="SKIPPED_APP";
                break;
            case OPENED_APP: description ="OPENED_APP";
                break;
        }

        return description;
    }

    /**
     * Only SKIPPED_APP gets a suffix. Every other type yields the bare prefix.
     */
    private static String getTag(int type) {
        String tag = "InstalledBackend.";
        switch (type) {
            case INSTALLED_APP : tag = "InstalledBackend.";

                break;
            case UNINSTALLED_APP : tag = "InstalledBackend.";
                break;
            case SKIPPED_APP : tag += "skip";
                break;
            case OPENED_APP : tag = "InstalledBackend.";
                break;
        }

        return tag;
    }

    private void saveSkipAd(String aid) {
    }
}

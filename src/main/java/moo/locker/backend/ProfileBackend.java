/*
 * Sends profile requests to the server as form posts and turns each reply into a Result. Replies
 * are either parsed Response objects or an OFFLINE, NETWORK or DATA error. getParams builds the
 * shared form fields plus the extra fields for each request kind, and getTag labels the request.
 * Each public call checks connectivity first, then posts, then parses the body with the app's Gson
 * instance.
 */
package moo.locker.backend;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import moo.locker.backend.model.Response;
import moo.locker.core.App;
import moo.locker.core.Http;
import moo.locker.core.Result;
import moo.locker.util.Utils;

public class ProfileBackend {

    private static final int UPDATE_GEM = 6;

    public static final String PROFILE_IS_DOUBLE_COIN_STARTED = "is_double_coin_started";
    public static final String PREF_UPGRADE_REWARD = "upgrade_reward";

    public static final String OFFER_TYPE = "offer";
    public static final String REFERRER_TYPE = "referrer";

    private static final int HISTORY = 4;
    private static final int INSTALLED_APP = 5;

    private static final int LOGGED_OUT = 0;
    private static final int LOGGED_IN = 1;

    private static final int UPDATE_COIN = 3;

    private static final int CHECK_LIMIT = 2;

    private static int sIsLoggedIn = LOGGED_OUT;

    private static final String OTHER_COIN = "other_coin";
    private static final String FB_NATIVE_TITLE = "fb_native_title";
    private static final String FB_ID = "fb_id";
    private static final long DEFAULT_ID = 1L;
    private static final String H_TYPE = "h_type";
    private final Context mContext;

    /**
     * The context is kept but not read by the methods in this class.
     */
    public ProfileBackend(Context context) {
        mContext = context;
    }

    public static void init() {

    }

    /**
     * Every request carries view and act. UPDATE_COIN adds the coin, title, device, country,
     * optional id hash and app hash fields; CHECK_LIMIT adds only op. A null bundle is replaced
     * with an empty one so the getString defaults apply.
     */
    private Map<String, String> getParams(int which, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        Map<String, String> param = new HashMap<>();

        param.put("view", "json");
        param.put("act", "profile");

        if (which == UPDATE_COIN) {
            param.put("op", "ude");
            param.put("ulc", params.getString(OTHER_COIN, ""));
            param.put("ao", "1");
            param.put("fnt", params.getString(FB_NATIVE_TITLE, ""));
            // Slashes in the device string are replaced with dashes before it is sent.
            param.put("fnd", Utils.getPhoneInformation().replace("/", "-"));
            String currentCountry = Utils.getCurrentCountry();
            param.put("ct", currentCountry != null ? currentCountry : "-");
            // trans_id is sent only when an id was supplied, because hashing needs a non-null
            // input.
            if (params.getString(FB_ID, null) != null) {
                param.put("trans_id", Utils.getEncryptedIdHash(params.getString(FB_ID, null)));
            }
            param.put("dv", "2");
            // If computing the app hash throws, the error is printed and the request goes out
            // without a hash field.
            try {
                param.put("hash", Utils.getEncryptedAppHash());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (which == CHECK_LIMIT) {
            param.put("op", "clo");
        }

        return param;
    }

    /**
     * Unlike the other calls, this one returns any parseable Response without checking its success
     * flag.
     */
    public Result checkHitLimit() {
        if (Utils.isOnline()) {
            Result response = Http.request().url(Link.INSTALLED_LINK).post(getParams(CHECK_LIMIT, null)).tag(getTag(CHECK_LIMIT)).send();
            if (response.isSuccess()) {
                String json = (String) response.getResult();
                if (json != null) {
                    Response r = null;
                    try {
                        r = App.gson().fromJson(json, Response.class);
                    } catch (JsonSyntaxException ignored) {

                    }

                    if (r != null) {
                        return new Result(null, r);
                    } else {
                        return new Result(moo.locker.core.Error.DATA);
                    }
                }
            }

            return new Result(moo.locker.core.Error.NETWORK);
        }
        return new Result(moo.locker.core.Error.OFFLINE);
    }

    /**
     * Posts an empty form to an arbitrary URL. A parsed reply whose success flag is false is
     * reported as DATA, the same as an unparseable one.
     */
    public Result requestUrl(String url) {
        if (Utils.isOnline()) {
            Map<String, String> params = new HashMap<>();
            // UPDATE_GEM has no case in getTag, so this request is tagged with just
            // "ProfileBackend.".
            Result response = Http.request().url(url).tag(getTag(UPDATE_GEM)).post(params).send();
            if (response.isSuccess()) {
                String json = (String) response.getResult();
                if (json != null) {
                    Response r = null;
                    try {
                        r = App.gson().fromJson(json, Response.class);
                    } catch (JsonSyntaxException ignored) {

                    }
                    if (r != null && r.isSuccess()) {
                        return new Result(null, r);
                    } else {
                        return new Result(moo.locker.core.Error.DATA);
                    }
                }
            }

            return new Result(moo.locker.core.Error.NETWORK);
        }
        return new Result(moo.locker.core.Error.OFFLINE);
    }

    /**
     * The coin amount is sent as its decimal string, for example 25 becomes "25". A null title is
     * sent as "" because getParams reads it with an empty default.
     */
    public Result updateCoin(int coin, String fbNativeTitle, String fbId) {
        if (Utils.isOnline()) {
            Bundle params = new Bundle();
            params.putString(OTHER_COIN, String.valueOf(coin));
            params.putString(FB_NATIVE_TITLE, fbNativeTitle);
            params.putString(FB_ID, fbId);
            Result response = Http.request().url(Link.DOMAIN_URL).post(getParams(UPDATE_COIN, params)).tag(getTag(UPDATE_COIN)).send();
            if (response.isSuccess()) {
                String json = (String) response.getResult();
                if (json != null) {
                    Response r = null;
                    try {
                        r = App.gson().fromJson(json, Response.class);
                    } catch (JsonSyntaxException ignored) {

                    }

                    if (r != null && r.isSuccess()) {
                        return new Result(null, r);
                    } else {
                        return new Result(moo.locker.core.Error.DATA);
                    }
                }
            }

            return new Result(moo.locker.core.Error.NETWORK);
        }
        return new Result(moo.locker.core.Error.OFFLINE);
    }

    /**
     * Only UPDATE_COIN gets a suffix; every other value gives just "ProfileBackend.".
     */
    private String getTag(int which) {
        String tag = "ProfileBackend.";
        switch (which) {
            case UPDATE_COIN:
                tag += "update.coin";
                break;
            default:
                break;
        }

        return tag;
    }
}

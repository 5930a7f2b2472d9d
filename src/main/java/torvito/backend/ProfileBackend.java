/*
 * Sends GET requests to the profile, history, email, postback and affiliate endpoints, and keeps
 * one profile as JSON in the ProfileTable row with id 1, with a static in-memory copy beside it.
 * Each request method returns OFFLINE without making a request when there is no network. Otherwise
 * it builds parameters with buildParams and tags the request with getActionName, using the same
 * mode number for both. It then parses the body with Gson into a Result: NETWORK when the request
 * fails or the body is null, DATA when parsing gives nothing usable. fetchProfile writes through
 * saveProfile, which re-reads the row to update the static existence flag. fetchHistory also
 * queues ads with InstalledBackend and updates SyncTable rows. The cached profile and the flag are
 * static, so every instance shares them.
 */
package torvito.backend;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import torvito.backend.model.Ad;
import torvito.backend.model.AffiliateResponse;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.Profile;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.common.Facebook;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Result;
import torvito.database.ProfileTable;
import torvito.database.SyncTable;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static torvito.core.Error.CUSTOM;
import static torvito.core.Error.DATA;
import static torvito.core.Error.EMPTY;
import static torvito.core.Error.NETWORK;
import static torvito.core.Error.OFFLINE;

public class ProfileBackend {

    private final Context context;
    /**
     * Shared by all instances. loadProfile sets it on each read of the stored row, fetchProfile
     * sets it after a successful response, and only clearCache resets it to null.
     */
    private static ProfileResponse cachedProfile;
    /**
     * Holds 1 when row 1 was last seen to exist and 0 otherwise. It starts at 0, so
     * isProfileExists reports false until refreshProfileExists or setProfileExists runs.
     */
    private static int profileExists;

    public ProfileBackend(Context context) {
        this.context = context;
    }

    /**
     * The mode selects which parameter set is added on top of view=json. Modes 2, 3, 4, 5, 7, 8
     * and 9 have branches; any other mode gets only view=json. A null bundle is replaced with an
     * empty one, so each getString below yields null or its given default instead of failing.
     */
    private Map<String, String> buildParams(int mode, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        Map<String, String> params = new HashMap<>();
        params.put("view", "json");

        if (mode == 9) { // affiliate
            // Put as null when the bundle has no affiliate_url.
            params.put("url", bundle.getString("affiliate_url"));
        } else if (mode == 2) { // profile info
            params.put("op", "gui");
            params.put("act", "profile");
            params.put("enable_permission", String.valueOf(Facebook.hasUserLinkPermission()));
            String country = Utils.getCountryCode2();
            // The literal string "null" is treated like a missing code, so e.g. a null or "null"
            // country is sent as ct=MY.
            if (country == null || country.equals("null")) country = "MY";
            params.put("ct", country);
            params.put("app_type", Utils.getSecurityStatus());

            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context);
            // sdk=1 is sent while the enable_referral preference is unset (read as the default -1)
            // or negative. Any value of 0 or above leaves sdk out.
            if (preferencesUtil.getInt("enable_referral", -1) < 0) {
                params.put("sdk", "1");
            }

            // Send the Facebook access token if available
            final String fbAccessToken = bundle.getString("fb_access_token");
            if (fbAccessToken != null && !fbAccessToken.isEmpty()) {
                params.put("fbat", fbAccessToken);
            }
        } else if (mode == 3) { // update coin
            params.put("act", "profile");
            params.put("op", "ude");
            params.put("ulc", bundle.getString("other_coin", ""));
            params.put("ao", "1");
            params.put("fnt", bundle.getString("fb_native_title", ""));
            // Slashes in the connection info become dashes, e.g. "a/b" is sent as "a-b".
            params.put("fnd", Utils.connectionInfo().replace("/", "-"));
            String country = Utils.getCountryCode2();
            // Unlike mode 2, a missing country here is sent as "-", and the "null" string is not
            // replaced.
            if (country == null) country = "-";
            params.put("ct", country);
            try {
                // If encryptedTimestamp throws, the trace is printed and the request goes out
                // without a hash parameter, not aborted.
                params.put("hash", Utils.encryptedTimestamp());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (mode == 4) { // history
            String udid = Utils.androidId();
            if (udid != null) {
                params.put("udid", udid);
            }
            params.put("mdl", Utils.getDeviceModel());
            params.put("dv", "2");
            // The debug flag is only added for builds with Config.debug set.
            if (Config.debug) params.put("dbg", "1");
            String historyType = bundle.getString("h_type");
            if (historyType != null) {
                params.put("htype", historyType);
            }
        } else if (mode == 5) { // installed apps
            params.put("op", "update_member_app_list");
            params.put("apps", AdBackend.getInstalledAppPackages());
            String udid = Utils.androidId();
            if (udid != null) {
                params.put("udid", udid);
            }
            params.put("app", Utils.getPackageName());
        } else if (mode == 7) { // update email
            params.put("op", "uem");
            // When the key is present but its value is null, getString with a default returns "",
            // so em is sent empty. submitEmail always sets the key, so a null email becomes em="".
            if (bundle.containsKey("email")) {
                params.put("em", bundle.getString("email", ""));
            }
        } else if (mode == 8) { // update postback status
            params.put("op", "update_postback_status");
            params.put("pid", bundle.getString("pid"));
        }

        return params;
    }

    /**
     * Reads row 1 on every call rather than trusting the memory copy. Malformed JSON leaves the
     * parse result null, and that null replaces the cache. When the row is missing, the cache is
     * left as it was, so a profile loaded or fetched earlier can still be returned.
     */
    public static ProfileResponse loadProfile() {
        ProfileTable profileTable = SugarRecord.findById(ProfileTable.class, 1L);

        if (profileTable != null) {
            ProfileResponse profileResponse = null;
            try {
                profileResponse = App.getGson()
                        .fromJson(profileTable.getJson(), ProfileResponse.class);
            } catch (com.google.gson.JsonSyntaxException ex) {
                // oops, data in db is malformed. skip it.
            }

            profileResponse = unwrap(profileResponse);
            cachedProfile = profileResponse;
        }

        return cachedProfile;
    }

    public static void updateMail(String uMail) {
        ProfileTable profileTable = SugarRecord.findById(ProfileTable.class, 1L);
        if (profileTable != null) {
            ProfileResponse profileResponse = loadProfile();
            // Goes through loadProfile, so the stored JSON is re-read and the cache refreshed
            // before u_mail is changed and the whole response re-serialized into the row.
            profileResponse.profile.u_mail = uMail;
            profileTable.setJson(App.getGson().toJson(profileResponse));
            profileTable.save();
        }
    }

    public static void updateCoin(String coin) {
        ProfileTable profileTable = SugarRecord.findById(ProfileTable.class, 1L);
        if (profileTable != null) {
            ProfileResponse profileResponse = loadProfile();
            // The row is only rewritten when the stored JSON parsed to a response that has a
            // profile. Otherwise the coin update is dropped.
            if (profileResponse != null && profileResponse.profile != null) {
                profileResponse.profile.coin = coin;
                profileTable.setJson(App.getGson().toJson(profileResponse));
                profileTable.save();
            }
        }
    }

    public static void saveProfile(String json, int uid) {
        // Only one profile row is kept: an existing row 1 is overwritten, and otherwise a new row
        // is created with id 1 set explicitly so later findById(1) calls locate it.
        ProfileTable profileTable = SugarRecord.findById(ProfileTable.class, 1L);
        if (profileTable == null) {
            profileTable = new ProfileTable();
            profileTable.setId(1L);
        }

        profileTable.setUid(uid);
        profileTable.setJson(json);
        profileTable.save();

        // Runs after save so the flag reflects the row just written.
        refreshProfileExists();
    }

    public static void clearProfile() {
        // Deletes every ProfileTable row but leaves cachedProfile. A later loadProfile then finds
        // no row and returns the old memory copy.
        SugarRecord.deleteAll(ProfileTable.class);

        refreshProfileExists();
    }

    /**
     * Unlike clearProfile, also forgets the profile held in memory, so loadProfile returns null
     * until a new profile is saved.
     */
    public static void clearCache() {
        cachedProfile = null;
        clearProfile();
    }

    public static boolean isProfileExists() {
        return profileExists == 1;
    }

    public static void setProfileExists(boolean exists) {
        profileExists = exists ? 1 : 0;
    }

    public Result updateGemRequest(String coinUrl) {
        return updateGem(coinUrl);
    }

    /**
     * The stored profile is loaded first and serves as the fallback. If the body fails to parse,
     * the stored profile is returned as the data instead of an error. Offline or on request
     * failure, no profile is returned, only the OFFLINE or NETWORK error.
     */
    public Result fetchProfile(Bundle bundle) {
        ProfileResponse profileResponse = loadProfile();
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            result = Http.createRequest().get().url(Link.rootUrl)
                    .params(buildParams(2, bundle))
                    .tag(getActionName(2)).execute();
            if (result.isSuccess()) {
                String data = (String) result.getData();
                if (data != null) {

                    try {
                        // A JsonSyntaxException leaves profileResponse holding the stored profile.
                        // A body that Gson reads as no content can set it to null.
                        profileResponse = App.getGson().fromJson(data, ProfileResponse.class);
                    } catch (JsonSyntaxException e) {
                    }

                    // Only responses with success set replace the cache and the stored row. An
                    // unsuccessful response is still returned below as data with no error, so
                    // callers must check its success field themselves.
                    if (profileResponse != null && profileResponse.success) {
                        // update
                        cachedProfile = profileResponse;

                        Profile profile = profileResponse.profile;
                        if (profile != null) {
                            // The raw response text is stored rather than a re-serialization, and
                            // nothing is saved when the response has no profile object.
                            saveProfile(data, profile.uid);
                        }
                    }

                    profileResponse = unwrap(profileResponse);

                    result = new Result(null, profileResponse);
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    /**
     * With Config.useSampleHistory set, fixed sample JSON is fetched from a static URL and no
     * parameters are sent. When the request itself fails, the Http result is returned as is rather
     * than mapped to NETWORK as the other methods do.
     */
    public Result fetchHistory(String historyType) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            if (Config.useSampleHistory) {
                // load sample history data
                result = Http.createRequest().get().url("https://files.example/sample_history_json.json?dl=1")
                        .tag(getActionName(4)).execute();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("h_type", historyType);
                result = Http.createRequest().get().url(Link.profileUrl).params(buildParams(4,
                        bundle)).tag(getActionName(4)).execute();
            }
            if (result.isSuccess()) {
                String data = (String) result.getData();
                HistoryResponse profileHistoryResponse = null;
                try {
                    profileHistoryResponse = App.getGson().fromJson(data, HistoryResponse.class);
                } catch (JsonSyntaxException e) {
                }
                if (profileHistoryResponse != null) {
                    if (profileHistoryResponse.success) {
                        // Collects the app ids of completed ads so pending entries for the same
                        // apps can be dropped and their SyncTable rows marked afterwards.
                        List<String> beingCompleted = new ArrayList<>();
                        if (profileHistoryResponse.completed != null
                                && profileHistoryResponse.completed.length > 0) {
                            // Only Ad instances are handled; any other element in completed is
                            // skipped. Each completed ad is queued with status 6.
                            for (Object obj : profileHistoryResponse.completed) {
                                if (obj instanceof Ad) {
                                    Ad ad = (Ad) obj;
                                    InstalledBackend.queueApp(context, ad, 6);
                                    beingCompleted.add(ad.app_id);
                                }
                            }
                        }
                        if (profileHistoryResponse.pending != null
                                && profileHistoryResponse.pending.length > 0) {
                            List<Object> cleanPending = new ArrayList<>();
                            // Example: completed [A] and pending [A, B, x], where x is not an Ad,
                            // leave pending as [B, x]. A is queued with status 6 and B with status
                            // 4, while x is kept untouched.
                            for (Object obj : profileHistoryResponse.pending) {
                                if (obj instanceof Ad) {
                                    Ad ad = (Ad) obj;
                                    // make sure, it is not in completed section yet
                                    if (!beingCompleted.contains(ad.app_id)) {
                                        cleanPending.add(ad);//add pending item to clean array
                                        InstalledBackend.queueApp(context, ad, 4);
                                    }
                                    // Checked whether or not the ad was dropped as completed, so a
                                    // retention ad gets sync status 5 even when it also appears in
                                    // completed.
                                    if (ad.retention) {
                                        InstalledBackend.setSyncStatus(ad, 5);
                                    }
                                } else {
                                    cleanPending.add(obj);
                                }
                            }
                            profileHistoryResponse.pending = cleanPending.toArray
                                    (new Object[cleanPending.size()]);
                        }
                        if (!beingCompleted.isEmpty()) {
                            // mark completed apps in the sync table; quotes are escaped for the SQL literal
                            List<String> escapedIds = new ArrayList<>();
                            for (String appId : beingCompleted) {
                                escapedIds.add(appId == null ? null : appId.replace("'", "''"));
                            }
                            // Joining on "','" inside the surrounding quotes builds a SQL IN list;
                            // e.g. ids a and b'c become app_id IN ('a','b''c').
                            String notInQuery = TextUtils.join("','", escapedIds);
                            List<SyncTable> syncTables =
                                    SugarRecord.find(SyncTable.class, "app_id IN ('" +
                                            notInQuery + "')");
                            // Every matching sync row is set to status 6 and saved one by one.
                            for (SyncTable syncTable : syncTables) {
                                syncTable.setStatus(6);
                                syncTable.save();
                            }
                        }
                        result = new Result(null, profileHistoryResponse);
                    } else {
                        // An unsuccessful response with a non-empty message becomes a CUSTOM error
                        // carrying that message. Without a message, it falls back to the generic
                        // DATA error.
                        if (profileHistoryResponse.message != null &&
                                !profileHistoryResponse.message.isEmpty()) {
                            result = new Result(CUSTOM, profileHistoryResponse.message);
                        } else {
                            result = new Result(DATA);
                        }
                    }
                } else {
                    result = new Result(DATA);
                }
            }
        }
        return result;
    }

    /**
     * Requests the given URL as is, with an empty parameter map and without the view=json default.
     * Unlike submitEmail or fetchAffiliate, a parsed response that is not successful is reported
     * as DATA.
     */
    public Result updateGem(String url) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            result = Http.createRequest().get().url(url)
                    .tag(getActionName(6))
                    .params(new HashMap<String, String>()).execute();
            if (result.isSuccess()) {
                String data = (String) result.getData();
                if (data != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(data, Response.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null && response.isSuccess()) {
                        result = new Result(null, response);
                    } else {
                        result = new Result(DATA);
                    }
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    public Result submitEmail(String email) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            result = Http.createRequest().get().url(Link.profileApiUrl)
                    .params(buildParams(7, bundle))
                    .tag(getActionName(7)).execute();
            if (result.isSuccess()) {
                String data = (String) result.getData();
                if (data != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(data, Response.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Any parsed response counts, even one whose success flag is false; only a
                    // parse failure or null parse gives DATA.
                    if (response != null) {
                        result = new Result(null, response);
                    } else {
                        result = new Result(DATA);
                    }
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    public Result updatePostbackStatus(String pid) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            result = Http.createRequest().get().url(Link.profileUrl)
                    .params(buildParams(8, bundle))
                    .tag(getActionName(8)).execute();
            if (result.isSuccess()) {
                String data = (String) result.getData();
                if (data != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(data, Response.class);
                    } catch (JsonSyntaxException ex) {
                    }
                    // As in submitEmail, the response is returned whatever its success flag,
                    // leaving that check to the caller.
                    if (response != null) {
                        result = new Result(null, response);
                    } else {
                        result = new Result(DATA);
                    }
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    /**
     * The caller's URL goes to the server as the url parameter, while the request itself always
     * targets Link.affiliatesUrl.
     */
    public Result fetchAffiliate(String url) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            Bundle bundle = new Bundle();
            bundle.putString("affiliate_url", url);
            result = Http.createRequest().get().url(Link.affiliatesUrl).params(
                    buildParams(9, bundle))
                    .tag(getActionName(9)).execute();
            if (result.isSuccess()) {
                String data = (String) result.getData();
                if (data != null) {
                    AffiliateResponse response = null;
                    try {
                        response = App.getGson().fromJson(data, AffiliateResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null) {
                        result = new Result(null, response);
                    } else {
                        result = new Result(DATA);
                    }
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    /**
     * A uid of 0 counts as absent, so the result is null both when no profile is stored and when
     * the stored profile has uid 0.
     */
    public static String getUid() {
        ProfileResponse profileResponse = loadProfile();
        String uid = null;
        if (profileResponse != null && profileResponse.profile != null
                && profileResponse.profile.uid != 0) {
            uid = String.valueOf(profileResponse.profile.uid);
        }
        return uid;
    }

    /**
     * Checks row 1 specifically, matching the id used by saveProfile. An SQLiteException, e.g.
     * when the table cannot be read, counts as no profile.
     */
    public static void refreshProfileExists() {
        try {
            ProfileTable profile = SugarRecord.findById(ProfileTable.class, 1L);
            profileExists = (profile == null) ? 0 : 1;
        } catch (SQLiteException e) {
            profileExists = 0;
        }
    }

    /**
     * Requires all of: a main or variant A build, a stored profile with a double bonus dialog
     * whose countdown is above 0, and a security status equal to "none".
     */
    public static boolean isDoubleBonusActive() {
        ProfileResponse profileResponse = loadProfile();
        return (Config.isMainBuild || Config.isVariantA)
                && profileResponse != null && profileResponse.profile != null
                && profileResponse.profile.double_bonus_dialog != null
                && profileResponse.profile.double_bonus_dialog.countdown > 0
                && Utils.getSecurityStatus().equals("none");
    }

    /**
     * Expects a full URL with a query string. Text before the first '?' becomes the request URL,
     * and the text between the first and any second '?' is parsed into parameters. For example,
     * "u?a=1" requests u with a=1.
     */
    public Result postQuery(String pid) {
        Result result = new Result(OFFLINE);
        if (Utils.isNetworkConnected()) {
            String[] data = pid.split("\\?");
            String url = data[0];
            Map<String, String> params = Utils.parseQuery(pid.split("\\?")[1]);
            result = Http.createRequest().get().url(url)
                    .params(params)
                    .tag(getActionName(10)).execute();
            if (result.isSuccess()) {
                String res = (String) result.getData();
                if (res != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(res, Response.class);
                    } catch (JsonSyntaxException ex) {
                    }
                    // Like updateGem, only a successful parsed response is returned as data.
                    if (response != null && response.isSuccess()) {
                        result = new Result(null, response);
                    } else {
                        result = new Result(DATA);
                    }
                } else {
                    result = new Result(NETWORK);
                }
            } else {
                result = new Result(NETWORK);
            }
        }
        return result;
    }

    /**
     * Maps a request mode to the tag of its request. Modes without a case get the bare
     * "ProfileBackend." prefix.
     */
    private String getActionName(int actionMode) {
        String tag = "ProfileBackend.";
        switch (actionMode) {
            case 6:
                tag += "update.gem";
                break;
            case 3:
                tag += "update.coin";
                break;
            case 4:
                tag += "history";
                break;
            case 5:
                tag += "installed.app";
                break;
            case 7:
                tag += "update.email";
                break;
            case 2:
                tag += "get.info";
                break;
            case 9:
                tag += "affiliate";
                break;
            case 8:
                tag += "update.postback.status";
                break;
        }
        return tag;
    }

    /**
     * Produces the EMPTY error without any request or profile access.
     */
    public Result emptyResult() {
        return new Result(EMPTY);
    }

    /**
     * Returns its argument unchanged, so both loadProfile and fetchProfile pass the parsed
     * response through as is.
     */
    private static ProfileResponse unwrap(ProfileResponse profileResponse) {
        return profileResponse;
    }
}

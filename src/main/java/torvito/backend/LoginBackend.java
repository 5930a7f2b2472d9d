/*
 * Sends the account requests (register, login, logout, invite-code check and top-tier lookup) to
 * the backend and turns each JSON reply into a Result. buildParams assembles the form fields for a
 * numeric request type, getTag labels the request, and each public method checks connectivity,
 * sends the request through Http, parses the body with Gson and maps failures to OFFLINE, NETWORK
 * or DATA. The static baseUrl is shared state: login and loginAndVerify set it before building
 * their parameters, and buildParams reads it to choose dbm_key. loginAndVerify and register each
 * call login afterwards, and logoutVerified calls logout, so a single call can hit both hosts.
 */
package torvito.backend;

import android.os.Build;
import android.os.Bundle;

import torvito.backend.model.InviteResponse;
import torvito.backend.model.LoginResponse;
import torvito.backend.model.Response;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class LoginBackend {

    /**
     * Starts empty, so no dbm_key is sent until a login method has run; being static, it is shared
     * by every instance and keeps the host of the latest login attempt.
     */
    private static String baseUrl = "";

    /**
     * Type codes: 1 register, 2 login, 3 logout, 4 invite check, 5 top tier. Types 1, 2 and 4 read
     * the bundle directly, so it must be non-null; callers of types 3 and 5 pass an empty Bundle.
     */
    private static Map<String, String> buildParams(int type, Bundle bundle) {
        Map<String, String> params = new HashMap();
        params.put("act", "register");
        params.put("view", "json");
        params.put("ao", "1");
        if (Config.dbm != null) {
            params.put("dbm", Config.dbm);
        }
        // The dbm key depends on the host of the last login request
        if (Config.filespotDbmKey != null && LoginBackend.baseUrl.contains("filespot")) {
            params.put("dbm_key", Config.filespotDbmKey);
        } else if (Config.rewardlyDbmKey != null && LoginBackend.baseUrl.contains("rewardly")) {
            params.put("dbm_key", Config.rewardlyDbmKey);
        } else if (Config.coinpathDbmKey != null && LoginBackend.baseUrl.contains("coinpath")) {
            params.put("dbm_key", Config.coinpathDbmKey);
        }

        if (type == 5) {
            params.put("op", "cig");
            params.put("cc", Utils.getCountryCode2());
        } else if (type == 4) {
            params.put("op", "civ");
            params.put("ivc", bundle.getString("invitation_code"));
        } else {
            params.put("mrt", "1");
            if (type == 3) {
                params.put("op", "lo");
            } else {
                params.put("sid", bundle.getString("id"));
                String email = bundle.getString("email");
                if (email != null) {
                    params.put("em", email);
                }

                params.put("imei", Utils.deviceId());
                // HashMap.put replaces earlier values, which the phone branch below relies on to
                // swap rt.
                if (type == 1) {
                    params.put("stf", Config.stfEnabled ? "1" : "0");
                    params.put("aty", "2");
                    params.put("app", "2");
                    params.put("op", "reg");
                    params.put("rt", "fb");
                    params.put("ivc", bundle.getString("invitation_code"));
                    params.put("nm", bundle.getString("name"));
                    params.put("sat", bundle.getString("access_token"));
                    params.put("udid", Utils.androidId());
                    params.put("phm", Build.MODEL);
                    String phone = bundle.getString("phone_number");
                    // With a non-empty phone_number, rt changes from fb to ak and sty and phn are
                    // added; a null or empty number leaves rt as fb.
                    if (phone != null && !phone.isEmpty()) {
                        params.put("sty", "accountkit");
                        params.put("phn", phone);
                        params.put("rt", "ak");
                    }
                } else if (type == 2) {
                    params.put("op", "cr");
                    // The empty default means a missing from key sends no sty, as does any value
                    // other than facebook or accountkit. For accountkit with an empty
                    // phone_number, sty is sent without phn.
                    String from = bundle.getString("from", "");
                    if (from.equals("facebook")) {
                        params.put("sty", "facebook");
                    } else if (from.equals("accountkit")) {
                        params.put("sty", "accountkit");
                        String phone = bundle.getString("phone_number");
                        if (phone != null && !phone.isEmpty()) {
                            params.put("phn", phone);
                        }
                    }
                    params.put("sat", bundle.getString("access_token"));
                }
            }
        }
        return params;
    }

    /**
     * A type outside 1 to 5 yields only the prefix.
     */
    private static String getTag(int type) {
        String tag = "LoginBackend.";
        if (type == 1) {
            tag = tag + "register";
        } else if (type == 2) {
            tag = tag + "login";
        } else if (type == 3) {
            tag = tag + "logout";
        } else if (type == 4) {
            tag = tag + "invite";
        } else if (type == 5) {
            tag = tag + "top_tier";
        }
        return tag;
    }

    /**
     * Gives OFFLINE without connectivity, NETWORK when the request fails or has no body, DATA when
     * the body does not parse, and otherwise a null error with the InviteResponse. The server's
     * own success flag is not checked here.
     */
    public Result fetchInvite(Bundle bundle) {
        if (Utils.isNetworkConnected()) {
            Result ret = Http.createRequest().url(Link.rootUrl).params(buildParams(4, bundle)).tag(getTag(4)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    InviteResponse response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, InviteResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null) {
                        return new Result(null, response);
                    }
                    return new Result(Error.DATA);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    /**
     * Same flow as fetchInvite. An empty Bundle is enough because type 5 reads only the country
     * code.
     */
    public Result fetchTopTier() {
        if (Utils.isNetworkConnected()) {
            Result ret = Http.createRequest().url(Link.rootUrl).params(buildParams(5, new Bundle())).tag(getTag(5)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, Response.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null) {
                        return new Result(null, response);
                    }
                    return new Result(Error.DATA);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    /**
     * Sends the logout to the rewards host. Unlike fetchInvite, it also requires
     * response.isSuccess(); a parsed but unsuccessful reply becomes DATA.
     */
    public Result logout() {
        if (Utils.isNetworkConnected()) {
            Result ret = Http.createRequest().url(Link.rewardsRootUrl).params(buildParams(3, new Bundle())).tag(getTag(3)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, Response.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null && response.isSuccess()) {
                        return new Result(null, response);
                    }
                    return new Result(Error.DATA);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    public Result login(Bundle bundle) {
        if (Utils.isNetworkConnected()) {
            // Set before buildParams runs in the next line, so dbm_key is chosen for this host.
            baseUrl = Link.rewardsRootUrl;
            Result ret = Http.createRequest().url(Link.rewardsRootUrl).params(buildParams(2, bundle)).tag(getTag(2)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    LoginResponse response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // A body that is missing or does not parse falls through to NETWORK here, not
                    // DATA.
                    if (response != null) {
                        return toResult(response);
                    }
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    public Result loginAndVerify(Bundle bundle) {
        if (Utils.isNetworkConnected()) {
            // Logs in on rootUrl with the session kept and redirects followed, then calls login
            // for the rewards host with the same bundle. That call resets baseUrl to
            // rewardsRootUrl.
            baseUrl = Link.rootUrl;
            Result ret = Http.createRequest().url(Link.rootUrl).keepSession().followRedirects().params(buildParams(2, bundle)).tag(getTag(2)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    LoginResponse response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    if (response != null) {
                        // The first response is returned only if this second login succeeds. If it
                        // fails, its error is passed through when present, and otherwise DATA is
                        // returned.
                        Result ret2 = login(bundle);
                        if (ret2.isSuccess()) {
                            return toResult(response);
                        }
                        if (ret2.getError() != null) {
                            return ret2;
                        }
                    }
                    return new Result(Error.DATA);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    /**
     * Logs out on rootUrl first and then calls logout for the rewards host.
     */
    public Result logoutVerified() {
        if (Utils.isNetworkConnected()) {
            Result ret = Http.createRequest().url(Link.rootUrl).params(buildParams(3, new Bundle())).tag(getTag(3)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    Response response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, Response.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Runs whenever the first request returned a body, even one that did not
                    // parse, so both hosts always receive the logout. Success needs both replies
                    // to report success.
                    Result ret2 = logout();
                    if (response == null || !response.isSuccess() || !ret2.isSuccess()) {
                        return new Result(Error.DATA);
                    }
                    return new Result(null, response);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    /**
     * Registers on rootUrl, then logs in on the rewards host with the same bundle.
     */
    public Result register(Bundle bundle) {
        if (Utils.isNetworkConnected()) {
            Result ret = Http.createRequest().url(Link.rootUrl).params(buildParams(1, bundle)).tag(getTag(1)).execute();
            if (ret.isSuccess()) {
                String jsonStr = (String) ret.getData();
                if (jsonStr != null) {
                    LoginResponse response = null;
                    try {
                        response = App.getGson().fromJson(jsonStr, LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    // Any login failure, including OFFLINE or NETWORK, is reported as DATA. On
                    // success, the caller receives the registration response, not the login one.
                    if (response == null || !login(bundle).isSuccess()) {
                        return new Result(Error.DATA);
                    }
                    return toResult(response);
                }
            }
            return new Result(Error.NETWORK);
        }
        return new Result(Error.OFFLINE);
    }

    private Result toResult(LoginResponse response) {
        return new Result(null, response);
    }
}

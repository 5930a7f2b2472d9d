/*
 * Fetches ad and affiliate lists from the backend and turns each HTTP outcome into a Result
 * carrying either an Error code or a parsed response. Both ad requests build their query from
 * buildAdParams, whose call type picks the ad count and the request tag. One of its values is a
 * base64 list of package ids merged from the launcher query and from SyncTable rows. Static
 * helpers delete stored ads, drop a cached preference entry and encode every installed package
 * name.
 */
package torvito.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import torvito.backend.model.AdsResponse;
import torvito.backend.model.AffiliatesResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.database.AdTable;
import torvito.database.SyncTable;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdBackend {
  /**
   * Starts from the launcher package set and adds app ids of SyncTable rows whose status is 3, 4,
   * 5, 6 or 7. Adds this app's own package unless Config.isAltAnalyticsBuild is set. The set
   * collapses duplicates, so an id found by both sources appears once in the comma-joined,
   * base64-encoded string.
   */
  private String getSyncedAppIds() {
    Set<String> appIds = getLaunchablePackages();
    List<SyncTable> installedSyncs = (List<SyncTable>) Select.from(SyncTable.class)
      .whereOr(Condition.prop("status").eq(6), Condition.prop("status").eq(4), Condition.prop("status").eq(5), Condition.prop("status").eq(7), Condition.prop("status").eq(3)).list();
    if (installedSyncs != null) {
      Iterator<SyncTable> iterator = installedSyncs.iterator();
      while (iterator.hasNext()) {
        appIds.add(((SyncTable)iterator.next()).getAppId());
      }
    }
    if (!Config.isAltAnalyticsBuild) {
      appIds.add(Utils.getPackageName());
    }
    return Utils.base64Encode(TextUtils.join(",", appIds));
  }

  /**
   * Removes only the "installed_apps" key from the default shared preferences; other keys are left
   * untouched.
   */
  public static void clearInstalledAppsCache(Context context) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().remove("installed_apps").apply();
  }

  /**
   * Maps call types 1 to 4 to request tags; any other value yields the bare "AdBackend." prefix.
   */
  private static String getAdCallName(int callType) {
    if (callType == 1)
      return "AdBackend." + "getAd";
    if (callType == 2)
      return "AdBackend." + "getAllAd";
    if (callType == 3)
      return "AdBackend." + "offers";
    if (callType == 4)
      return "AdBackend." + "affiliates";
    return "AdBackend.";
  }
  
  /**
   * Returns a fresh mutable set that getSyncedAppIds then adds to. A failed package query leaves
   * it empty rather than throwing.
   */
  private static synchronized Set<String> getLaunchablePackages()
  {
    Set<String> packages = new HashSet();
    PackageManager packageManager = App.getInstance().getPackageManager();
    Intent mainIntent = new Intent("android.intent.action.MAIN", null);
    List<ResolveInfo> activities = null;
    try
    {
      // A RuntimeException from the package manager is swallowed and the list stays null.
      activities = packageManager.queryIntentActivities(mainIntent, 0);
    }
    catch (RuntimeException ignored) {}

    if (activities != null) {
      Iterator<ResolveInfo> iterator = activities.iterator();
      while (iterator.hasNext()) {
        packages.add(((ResolveInfo)iterator.next()).activityInfo.applicationInfo.packageName);
      }
    }
    return packages;
  }
  
  /**
   * Call type 1 asks for one ad, and types 2 and 3 ask for 24 with prv set. Type 4 adds neither
   * key. For example, buildAdParams(3) holds v=2, view=json, prv=1, ads=24, grp=mc, plus any
   * non-empty device ids.
   */
  private Map<String, String> buildAdParams(int callType)
  {
    Map<String, String> params = new HashMap();
    params.put("v", "2");
    params.put("view", "json");
    params.put("app_type", Utils.getSecurityStatus());
    // Runs the package and database scans on every call, so each ad request repeats them.
    params.put("fkw", getSyncedAppIds());
    String udid = Utils.androidId();
    String adid = Utils.getAdvertisingId();
    String packageName = Utils.getPackageName();
    if ((udid != null) && (!udid.isEmpty())) {
      params.put("udid", udid);
    }
    if ((adid != null) && (!adid.isEmpty())) {
      params.put("adid", adid);
    }
    if ((packageName != null) && (!packageName.isEmpty())) {
      params.put("app", packageName);
    }
    if (callType == 1) {
      params.put("ads", "1");
    } else if ((callType == 2) || (callType == 3)) {
      params.put("prv", "1");
      params.put("ads", "24");
    }
    params.put("grp", "mc");
    // dbc is added only while ProfileBackend reports the double bonus as active.
    if (ProfileBackend.isDoubleBonusActive()) {
      params.put("dbc", "1");
    }
    params.put("mdl", Utils.getDeviceModel());
    return params;
  }
  
  /**
   * Uses GET with call type 2 and does not check connectivity first.
   */
  public Result getAds()
  {
    Result result = Http.createRequest().get().url(Link.getAdUrl).params(buildAdParams(2)).tag(getAdCallName(2)).execute();
    // The request's own error is replaced by NETWORK, so callers cannot tell offline from other
    // transport failures here.
    if (!result.isSuccess()) {
      return new Result(Error.NETWORK);
    }
    String bodyString = (String)result.getData();
    // A literal "null" body, in any letter case, counts as empty, like a missing body.
    if ((bodyString == null) || (bodyString.equalsIgnoreCase("null"))) {
      return new Result(Error.EMPTY);
    }
    AdsResponse adsResponse = null;
    try {
      adsResponse = (AdsResponse)App.getGson().fromJson(bodyString, AdsResponse.class);
    }
    catch (JsonSyntaxException ignored) {}
    // A parse failure and a response with success false both end as DATA below.
    if ((adsResponse != null) && (adsResponse.success)) {
      return new Result(null, adsResponse);
    }
    return new Result(Error.DATA);
  }
  
  /**
   * Returns OFFLINE before any request when there is no network, then POSTs with call type 3
   * unless sample ads are configured.
   */
  public Result getAdsWithFallback()
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result = null;
    if (Config.useSampleAds)
    {
      // Load a fixed sample ad list instead of the live endpoint
      result = Http.createRequest().url("https://samples.example/sample_ads.json").tag(getAdCallName(3)).execute();
    }
    else
    {
      result = Http.createRequest().post().url(Link.getAdUrl).params(buildAdParams(3)).tag(getAdCallName(3)).execute();
    }
    if (result.isSuccess())
    {
      String body = (String)result.getData();
      AdsResponse adsResponse = null;
      try
      {
        adsResponse = (AdsResponse)App.getGson().fromJson(body, AdsResponse.class);
      }
      catch (JsonSyntaxException ignored)
      {
        adsResponse = null;
      }
      if (adsResponse != null)
      {
        if (adsResponse.success) {
          return new Result(null, adsResponse);
        }
        // A failed response that carries a non-empty message is passed to the caller as CUSTOM
        // with that text. A failed response without a message becomes DATA.
        if ((adsResponse.message != null) && (!adsResponse.message.isEmpty())) {
          return new Result(Error.CUSTOM, adsResponse.message);
        }
      }
      return new Result(Error.DATA);
    }
    // Unlike getAds, a failed request returns the HTTP Result itself, keeping its original error.
    return result;
  }
  
  public static void deleteAllAds()
  {
    SugarRecord.deleteAll(AdTable.class);
  }
  
  /**
   * The set's toString gives "[a, b]"; stripping brackets and spaces leaves "a,b", which is then
   * base64-encoded. No installed apps means the empty string is encoded.
   */
  public static String getInstalledAppPackages()
  {
    HashSet packages = new HashSet();
    Iterator<ApplicationInfo> iterator = App.getInstance().getPackageManager().getInstalledApplications(128).iterator();
    while (iterator.hasNext()) {
      packages.add(((ApplicationInfo)iterator.next()).packageName);
    }
    return Utils.base64Encode(packages.toString().replaceAll("\\[|\\]", "").replaceAll(" ", ""));
  }
  
  /**
   * Any parsed object counts as success; no success flag is checked, unlike the ad calls.
   */
  public Result getAffiliates()
  {
    String str = Link.affiliatesUrl;
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result = Http.createRequest().url(str).tag(getAdCallName(4)).execute();
    AffiliatesResponse affiliatesResponse;
    if (result.isSuccess())
    {
      str = (String)result.getData();
      affiliatesResponse = null;
      try
      {
        affiliatesResponse = (AffiliatesResponse)App.getGson().fromJson(str, AffiliatesResponse.class);
      }
      catch (JsonSyntaxException ignored) {}
      if (affiliatesResponse != null) {
        return new Result(null, affiliatesResponse);
      }
      return new Result(Error.DATA);
    }
    // A failed request's Result is returned unchanged.
    return result;
  }
}

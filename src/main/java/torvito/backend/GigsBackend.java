/*
 * Client for task listings and task actions such as get, verify, skip and report. Every method
 * follows one pattern: it returns OFFLINE before any request when there is no network, and NETWORK
 * for a failed request or null body. A body that does not parse gives DATA, and a parsed response
 * is wrapped in a Result. Requests to the task endpoints take their query from buildParams, which
 * reads the caller's Bundle and keys extra values off the call-tag string. Several read calls and
 * both verify calls switch to fixed sample JSON when Config.useSampleGigs is set.
 */
package torvito.backend;

import android.content.Context;
import android.os.Bundle;

import torvito.backend.model.AutoRedirectGigsResponse;
import torvito.backend.model.GigsFeaturedResponse;
import torvito.backend.model.GigsLabelCatResponse;
import torvito.backend.model.YoutubeGigsResponse;
import torvito.common.AppUsageStateManager;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;
import com.synevik.library.zl1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GigsBackend {
  /**
   * Each tag string equals a case label in buildParams. Methods pass the same text as literals, so
   * renaming one side alone drops that call's op parameters.
   */
  private final String tasksTag = "GigsBackend.getTasks";
  private final String featuredTasksTag = "GigsBackend.getFeaturedTasks";
  private final String redirectPageTag = "GigsBackend.getRedirectPage";
  private final String verifyYoutubeTag = "GigsBackend.verifiyYoutube";
  private final String verifyRedirectPageTag = "GigsBackend.verifyRedirectPage";
  private final String policeVideoTag = "GigsBackend.getPoliceVideo";
  private final String reportYoutubeTag = "GigsBackend.reportYoutube";
  private final Context context;
  /**
   * Holds the auto-skip preference read on every buildParams call.
   */
  private final SharedPreferencesUtil sharedPrefs;

  public GigsBackend(Context context)
  {
    this.context = context;
    this.sharedPrefs = new SharedPreferencesUtil(context);
  }

  /**
   * Wraps a parsed YouTube response with no error; skipVideo builds the same Result inline.
   */
  private Result toResult(YoutubeGigsResponse youtubeGigsResponse)
  {
    return new Result(null, youtubeGigsResponse);
  }

  /**
   * callTag must be non-null because a switch on a String throws on null. An unknown tag still
   * gets the common keys but no op. Missing Bundle keys are skipped, except skipVideo and
   * reportYoutube, which always put the tid string, null if absent.
   */
  public HashMap<String, String> buildParams(String callTag, Bundle arguments)
  {
    HashMap params = new HashMap();
    // The view key is written again below, so the webview flag always decides its final value.
    params.put("view", "json");
    String load_direct_status;
    if (Config.gigsDebug) {
      params.put("dbg", "1");
    }
    if ((arguments.containsKey("is_featured")) && (arguments.getBoolean("is_featured", false))) {
      params.put("ft", "1");
    }
    // Only a category id above 0 is sent, so 0 means "no category filter".
    if ((arguments.containsKey("video_category")) && (arguments.getInt("video_category", 0) > 0)) {
      params.put("cid", String.valueOf(arguments.getInt("video_category", 0)));
    }
    if (arguments.getBoolean("video_webview_control", false)) {
      params.put("view", "web");
    } else {
      params.put("view", "json");
    }
    if ((arguments.containsKey("video_check")) && (arguments.getInt("video_check") == 1)) {
      params.put("video_check", "1");
    }
    // The list is flattened into indexed keys. For example, ["a","b"] becomes exclude_gid[0]=a and
    // exclude_gid[1]=b, and an empty list adds nothing.
    if ((arguments.containsKey("exclude_gid")) && (arguments.getSerializable("exclude_gid") != null))
    {
      ArrayList<String> excludedGids = (ArrayList)arguments.getSerializable("exclude_gid");
      if (excludedGids != null)
      {
        int j = 0;
        Iterator iterator = excludedGids.iterator();
        while (iterator.hasNext())
        {
          load_direct_status = (String)iterator.next();
          params.put("exclude_gid[" + j + "]", load_direct_status);
          j++;
        }
      }
    }
    if ((arguments.containsKey("ty")) && (arguments.getString("ty", null) != null)) {
      params.put("ty", arguments.getString("ty", null));
    }
    // ard is "1" only when the yt_is_auto_skip preference is true, otherwise "0".
    load_direct_status = "1";
    if (!this.sharedPrefs.getBoolean("yt_is_auto_skip", false)) {
      load_direct_status = "0";
    }
    params.put("ard", load_direct_status);
    // Both flags are computed on every call, although only the list calls send them.
    String app_use_status = String.valueOf(AppUsageStateManager.hasUsageStatsPermission(this.context) ? 1 : 0);
    String app_sc_status = String.valueOf(zl1.l(this.context) ? 1 : 0);
    params.put("v", "3");
    switch (callTag)
    {
      case "GigsBackend.getTasks":
        params.put("app_use", app_use_status);
        params.put("app_sc", app_sc_status);
        break;
      case "GigsBackend.skipVideo":
        params.put("op", "skip");
        params.put("tid", arguments.getString("tid"));
        break;
      case "GigsBackend.reportYoutube":
        params.put("op", "report_prob");
        if (arguments.containsKey("sid")) {
          params.put("sid", arguments.getString("sid"));
        }
        params.put("tid", arguments.getString("tid"));
        break;
      case "GigsBackend.verifiyYoutube":
      case "GigsBackend.verifyRedirectPage":
        params.put("op", "watched");
        // tid and hsh are sent only if tid is present. hsh also needs ts and hashes "tid,ts"; tid
        // "42" with ts 1700 gives Utils.encrypt("42,1700").
        if (arguments.containsKey("tid"))
        {
          params.put("tid", arguments.getString("tid"));
          if (arguments.containsKey("ts")) {
            params.put("hsh", Utils.encrypt(arguments.getString("tid") + "," + arguments.getInt("ts")));
          }
        }
        break;
      // The label-category listing sends jv=1 and no op, unlike the featured listing.
      case "GigsBackend.getLabelCatTasks":
        params.put("jv", "1");
        params.put("app_use", app_use_status);
        params.put("app_sc", app_sc_status);
        break;
      case "GigsBackend.getRedirectPage":
        params.put("op", "get_page");
        break;
      case "GigsBackend.getFeaturedTasks":
        params.put("op", "list_featured");
        params.put("app_use", app_use_status);
        params.put("app_sc", app_sc_status);
        break;
      case "GigsBackend.getYoutube":
        params.put("op", "get_video");
        break;
      default:
        break;
    }
    return params;
  }
  
  public Result getFeaturedTasks()
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    // Built from an empty Bundle, so only the common keys, the usage flags and op=list_featured
    // are sent.
    Result resultData = Http.createRequest().url(Link.tasksUrl).params(buildParams("GigsBackend.getFeaturedTasks", new Bundle())).tag("GigsBackend.getFeaturedTasks").execute();
    GigsFeaturedResponse[] featuredResponses = null;
    if (resultData.isSuccess())
    {
      String dataString = (String)resultData.getData();
      if (dataString != null)
      {
        try
        {
          // The body must be a JSON array; an object or malformed text leaves the array null.
          featuredResponses = (GigsFeaturedResponse[])App.getGson().fromJson(
            dataString, GigsFeaturedResponse[].class);
        }
        catch (JsonSyntaxException ignored) {}
        if (featuredResponses != null) {
          return new Result(null, featuredResponses);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  public Result getLabelCatTasks()
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result countResult = Http.createRequest().url(Link.tasksUrl).params(buildParams("GigsBackend.getLabelCatTasks", new Bundle())).tag("GigsBackend.getLabelCatTasks").execute();
    GigsLabelCatResponse[] labelCatResponses = null;
    if (countResult.isSuccess())
    {
      String dataString = (String)countResult.getData();
      if (dataString != null)
      {
        try
        {
          labelCatResponses = (GigsLabelCatResponse[])App.getGson().fromJson(
            dataString, GigsLabelCatResponse[].class);
        }
        catch (JsonSyntaxException ignored) {
        }
        if (labelCatResponses != null) {
          return new Result(null, labelCatResponses);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Fetches a fixed JSON array of YouTube tasks with no parameters and always returns it as a
   * plain object.
   */
  public Result getPoliceVideo()
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result countResult = Http.createRequest().url("https://samples.example/youtube_task.txt").tag("GigsBackend.getPoliceVideo").execute();
    Object gigs = null;

    if (countResult.isSuccess())
    {
      String gigsJson = (String)countResult.getData();
      if (gigsJson != null)
      {
        try 
        {
          gigs = App.getGson().fromJson(gigsJson, YoutubeGigsResponse[].class);
        }
        catch (JsonSyntaxException ignored) {
        }
        if (gigs != null) {
          return new Result(null, gigs);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * The Bundle feeds buildParams; it is ignored when the sample mode is on.
   */
  public Result getRedirectPage(Bundle taskId)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result countResult = null;
    // Sample responses replace the live task endpoint when enabled
    if (Config.useSampleGigs) {
      // In sample mode the request carries no params and no tag.
      countResult = Http.createRequest().url("https://samples.example/auto_redirect_page.json").execute();
    }
    else
    {
      countResult = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.getRedirectPage", taskId)).tag("GigsBackend.getRedirectPage").execute();
    }
    if (countResult.isSuccess())
    {
      String dataString = (String)countResult.getData();
      AutoRedirectGigsResponse redirectGigsResponse = null;
      if (dataString != null)
      {
        try
        {
          redirectGigsResponse = (AutoRedirectGigsResponse)App.getGson().fromJson(dataString, AutoRedirectGigsResponse.class);
        }
        catch (JsonSyntaxException ignored)
        {
        }
        if (redirectGigsResponse != null) {
          return new Result(null, redirectGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * The arguments are sent with op=get_video; in sample mode a fixed document is read instead.
   */
  public Result getYoutube(Bundle arguments)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result;
    if (Config.useSampleGigs) {
      result = Http.createRequest().url("https://samples.example/youtube_view.json").execute();
    }
    else
    {
      result = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.getYoutube", arguments)).tag("GigsBackend.getYoutube").execute();
    }
    if (result.isSuccess())
    {
      String str = (String)result.getData();
      YoutubeGigsResponse youtubeGigsResponse = null;
      if (str != null)
      {
        try
        {
          youtubeGigsResponse = (YoutubeGigsResponse)App.getGson().fromJson(str, YoutubeGigsResponse.class);
        }
        catch (JsonSyntaxException ignored)
        {
        }
        if (youtubeGigsResponse != null) {
          return toResult(youtubeGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Skips the connectivity check and returns the raw body text. An empty body is treated the same
   * as a failed request, NETWORK.
   */
  public Result loadUrl(String url)
  {
    Result result = Http.createRequest().url(url).tag("GigsBackend.loadUrl").execute();
    if (result.isSuccess())
    {
      url = (String)result.getData();
      if ((url != null) && (!url.isEmpty())) {
        return new Result(null, url);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Sends op=report_prob with tid and, if present, sid; the reply is parsed as a YouTube task
   * response.
   */
  public Result reportYoutube(Bundle arguments)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.reportYoutube", arguments)).tag("GigsBackend.reportYoutube").execute();
    if (result.isSuccess())
    {
      String str = (String)result.getData();
      YoutubeGigsResponse youtubeGigsResponse = null;
      if (str != null)
      {
        try
        {
          youtubeGigsResponse = (YoutubeGigsResponse)App.getGson().fromJson(str, YoutubeGigsResponse.class);
        }
        catch (JsonSyntaxException ignored)
        {
        }
        if (youtubeGigsResponse != null) {
          return toResult(youtubeGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Sends op=skip with the Bundle's tid; there is no sample-mode branch here.
   */
  public Result skipVideo(Bundle arguments)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.skipVideo", arguments)).tag("GigsBackend.skipVideo").execute();
    if (result.isSuccess())
    {
      String str = (String)result.getData();
      YoutubeGigsResponse youtubeGigsResponse = null;
      if (str != null)
      {
        try
        {
          youtubeGigsResponse = (YoutubeGigsResponse)App.getGson().fromJson(str, YoutubeGigsResponse.class);
        }
        catch (JsonSyntaxException ignored) {}
        if (youtubeGigsResponse != null) {
          return new Result(null, youtubeGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Sends op=watched, the tid and, when ts is present, the hashed tid and timestamp. In sample
   * mode it only reads the fixed redirect-page document, so nothing is reported.
   */
  public Result verifyRedirectPage(Bundle arguments)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result;
    if (Config.useSampleGigs) {
      result = Http.createRequest().url("https://samples.example/auto_redirect_page.json").execute();
    }
    else
    {
      result = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.verifyRedirectPage", arguments)).tag("GigsBackend.verifyRedirectPage").execute();
    }
    if (result.isSuccess())
    {
      String str = (String)result.getData();
      AutoRedirectGigsResponse redirectGigsResponse = null;
      if (str != null)
      {
        try
        {
          redirectGigsResponse = (AutoRedirectGigsResponse)App.getGson().fromJson(str, AutoRedirectGigsResponse.class);
        }
        catch (JsonSyntaxException ignored) {}
        if (redirectGigsResponse != null) {
          return new Result(null, redirectGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
  
  /**
   * Uses the same watched parameters as verifyRedirectPage under its own tag, and parses the reply
   * as a YouTube task response.
   */
  public Result verifyYoutube(Bundle arguments)
  {
    if (!Utils.isNetworkConnected()) {
      return new Result(Error.OFFLINE);
    }
    Result result;
    if (Config.useSampleGigs) {
      result = Http.createRequest().url("https://samples.example/youtube_view.json").execute();
    }
    else
    {
      result = Http.createRequest().url(Link.taskUrl).params(buildParams("GigsBackend.verifiyYoutube", arguments)).tag("GigsBackend.verifiyYoutube").execute();
    }
    if (result.isSuccess())
    {
      String str = (String)result.getData();
      YoutubeGigsResponse youtubeGigsResponse = null;
      if (str != null)
      {
        try
        {
          youtubeGigsResponse = (YoutubeGigsResponse)App.getGson().fromJson(str, YoutubeGigsResponse.class);
        }
        catch (JsonSyntaxException ignored) {}
        if (youtubeGigsResponse != null) {
          return toResult(youtubeGigsResponse);
        }
        return new Result(Error.DATA);
      }
    }
    return new Result(Error.NETWORK);
  }
}

/*
 * Shows the invite history in a WebView tab, using the shared WebView client and JavaScript bridge
 * from ExtendWebViewFragment. The page URL is built in onCreateView and handed to the client in
 * onViewCreated, so the view must be inflated before the client is set. A local broadcast receiver
 * is registered on attach and removed on detach; any "webview.receiver" broadcast while the
 * fragment has a context triggers onRefresh. When a page finishes loading, the client can light
 * the "invite" badge on the parent ProfileFragment.
 */
package torvito.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import torvito.backend.Link;
import torvito.core.Config;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.moo.cash.athena.R;

public class ProfileInviteTabFragment extends ExtendWebViewFragment {

  private View rootView;
  private WebView webView11;
  private String inviteUrl;

  /**
   * Refreshes only while attached to a context, since a broadcast can arrive after detach.
   */
  private BroadcastReceiver localReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (getContext() != null) {
        onRefresh();
      }
    }
  };

  public ProfileInviteTabFragment() {
  }

  /**
   * Always sets an arguments bundle; a null argument becomes an empty bundle.
   */
  public static ProfileInviteTabFragment newInstance(Bundle args) {
    ProfileInviteTabFragment rankFragment = new ProfileInviteTabFragment();
    rankFragment.setArguments(args == null ? new Bundle() : args);
    return rankFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver,
      new IntentFilter("webview.receiver"));
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_profile_redeem_tab, container, false);
    webView11 = (WebView) rootView.findViewById(R.id.web);
    inviteUrl = buildInviteUrl();
    return rootView;
  }

  private String buildInviteUrl() {
    // Parameters are appended to Link.profileUrl exactly as that string ends. With debug mode off
    // this gives profileUrl + "ty=history&htype=referrer&ll=1"; with debug on, "&dbg=1" comes
    // before "&ll=1".
    String url = Link.profileUrl;
    url += "ty=history&htype=referrer";
    url = url + (Config.debugMode ? "&dbg=1" : "");
    url += "&ll=1";
    return url;
  }

  @Override
  public void onDetach() {
    // Pairs with the registration in onAttach, so a detached fragment gets no more refresh
    // broadcasts.
    super.onDetach();
    if (getContext() != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The client receives the root view, the invite URL and the event prefix
    // "profile_invite_webview.init". The JavaScript bridge is exposed to the page under the name
    // "invite".
    webView11.setWebViewClient(new InviteCustomWebViewClient(rootView, inviteUrl, "profile_invite_webview.init"));
    webView11.addJavascriptInterface(new InviteCustomJavascriptInterface(), "invite");
  }

  private class InviteCustomWebViewClient extends CustomWebViewClient {

    InviteCustomWebViewClient(View rootView, String tabUrl, String eventPrefix) {
      super(rootView, tabUrl, eventPrefix);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
      // The badge is set only while the activity is running and the fragment is nested in a
      // parent. The cast assumes that parent is a ProfileFragment.
      if (getActivity() != null && !getActivity().isFinishing() && getParentFragment() != null) {
        String keyBadge = "invite_chart";
        if (isTimestampExpired(keyBadge)) {
          ((ProfileFragment) getParentFragment()).setTabBadgeByName("invite", true, keyBadge);
        }
      }
    }
  }

  private class InviteCustomJavascriptInterface extends CustomJavascriptInterface {
  }
}

/*
 * Wraps the Facebook SDK login for the app. login registers callbacks on a shared CallbackManager
 * and starts a read-permission login. On success it fetches the user's id, name and email with a
 * Graph request and hands them to a Listener as a Bundle. The hosting activity must forward its
 * results through onActivityResult, because that is how the CallbackManager receives login
 * results. Config values can override the returned id and email, and a token refresh hands back
 * the encrypted token.
 */
package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import torvito.core.Config;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.util.Utils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;

public class Facebook {

    private static CallbackManager callbackManager;

    static {
        // Created once when the class loads and reused by every login call.
        callbackManager = CallbackManager.Factory.create();
    }

    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context);
    }

    /**
     * A declined permission whose name contains user_link takes priority and gives false, even if
     * the granted set also lists it. Without a current token the result is false.
     */
    public static boolean hasUserLinkPermission() {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null) {
            Iterator iterator = currentAccessToken.getDeclinedPermissions().iterator();

            while (iterator.hasNext()) {
                if (((String) iterator.next()).contains("user_link")) {
                    return false;
                }
            }
        }
        if (currentAccessToken != null) {
            Iterator iterator = currentAccessToken.getPermissions().iterator();

            while (iterator.hasNext()) {
                if (((String) iterator.next()).contains("user_link")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void login(Activity activity, final Listener listener) {

        final LoginManager loginManager = LoginManager.getInstance();

        // Registered on every login call before the login starts, so results arriving through
        // onActivityResult reach this listener.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> handleProfile(listener, loginResult, object, response));
                        Bundle parameters = new Bundle();
                        // Requests only these fields. The email can be absent from the response,
                        // and handleProfile covers that case.
                        parameters.putString("fields", "id, name, email, verified");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // A Graph error goes to onFailure with its code and message and a null
                    // exception. A JSON read failure, such as a missing id or name, goes to
                    // onFailure with the exception.
                    private void handleProfile(final Listener listener, final LoginResult loginResult, JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            if (listener != null) {
                                listener.onFailure(null, "Error code:" + response.getError().getErrorCode() + "\nError message:" + response.getError().getErrorMessage());
                            }
                        } else {
                            try {
                                Bundle result = new Bundle();
                                result.putString("from", "facebook");

                                String forceId = Config.forceFacebookId;
                                // When forceFacebookId is set it replaces the id and the name
                                // becomes empty. forceFacebookEmail applies only when the response
                                // contains an email.
                                result.putString("id", forceId == null ? object.getString("id") : forceId);
                                result.putString("name", forceId == null ? object.getString("name") : "");
                                String forceEmail = Config.forceFacebookEmail;
                                if (object.has("email")) {
                                    result.putString("email", forceEmail == null ? object.getString("email") : forceEmail);
                                } else {
                                    // Without an email, the fallback is built from the Graph id
                                    // plus a fixed domain, even when forceFacebookId is set.
                                    result.putString("email", object.getString("id") + "@facebook.com");
                                }
                                result.putString("access_token", loginResult.getAccessToken().getToken());
                                if (listener != null) {
                                    listener.onSuccess2(result);
                                }
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onFailure(e, "JSONException:" + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // After an authorization error with a stored token, the user is logged out
                        // so the next login starts without that token.
                        if (exception instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                loginManager.logOut();
                            }
                        }
                        // The SDK exception is passed on only when the device is online and the
                        // message is not one of three known network-failure texts. Otherwise the
                        // listener gets the generic network error message and no exception.
                        if (Utils.isNetworkConnected() && !exception.getMessage().equalsIgnoreCase("CONNECTION_FAILURE: CONNECTION_FAILURE") && !exception.getMessage().equalsIgnoreCase("net::ERR_NAME_NOT_RESOLVED") && !exception.getMessage().equalsIgnoreCase("Couldn't find the URL.")) {
                            if (listener != null) {
                                listener.onFailure(exception, "error:" + exception.getMessage());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(null, Result.errorMessage(torvito.core.Error.NETWORK));
                            }
                        }
                    }
                });
        // Requests only public_profile and email; the outcome returns through onActivityResult to
        // the callbacks registered above.
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public static void logout() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }

    /**
     * On success the token, encrypted with Utils.encrypt, goes to the listener. On failure the
     * error is only logged and the listener is never called.
     */
    public static void refreshAccessToken(AccessTokenListener accessTokenListener) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                accessTokenListener.onTokenRefreshed(Utils.encrypt(accessToken.getToken()));
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                Logger.debug("Accesstoken OnTokenRefreshFailed:" + exception.getMessage());
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored instead of being passed to the SDK.
        if (callbackManager != null && data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onFailure can receive a null exception when the reason is a Graph error or a network failure
     * rather than a thrown exception.
     */
    public interface Listener {
        void onSuccess2(Bundle loginInfo);

        void onFailure(Exception exception, String debug);
    }

    public interface AccessTokenListener {
        void onTokenRefreshed(String token);
    }
}

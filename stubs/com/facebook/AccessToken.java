// Stand-in for the Facebook SDK (core): the token of the person who logged in with the stand-in's
// login, with that person's profile (id, name, email) for the Graph "me" request. Kept in memory.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, String name, String email,
                       Set<String> permissions, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The stand-in's token does not expire, so a refresh answers with the current one. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken accessToken = getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            } else {
                callback.OnTokenRefreshed(accessToken);
            }
        });
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}

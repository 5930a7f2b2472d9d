// Stand-in for the Facebook SDK (login): no Facebook app or web page. Logging in shows a dialog where
// the person gives a name and an email (the email may stay empty); "Log in" answers the registered
// callback with a new token for that person (the same person gets the same Facebook id), "Cancel"
// answers onCancel. All permissions asked for are granted.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;
    private CallbackManager.Impl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManager.Impl) callbackManager;
        this.callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback =
                callbackManager == null ? null : callbackManager.getLoginCallback();
        final EditText name = new EditText(activity);
        name.setHint("Name");
        final EditText email = new EditText(activity);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(email);
        new AlertDialog.Builder(activity)
                .setTitle("Log in with Facebook")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("Log in", (dialog, which) -> {
                    if (callback == null) {
                        return;
                    }
                    String personName = name.getText().toString().trim();
                    String personEmail = email.getText().toString().trim();
                    if (personName.isEmpty()) {
                        callback.onError(new FacebookAuthorizationException("A name is needed to log in"));
                        return;
                    }
                    AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                            userId(personName, personEmail), personName, personEmail,
                            new HashSet<>(permissions), Collections.emptySet());
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** A 15-digit id drawn from the email, or from the name when there is no email. */
    private static String userId(String name, String email) {
        String who = (email.isEmpty() ? name : email).toLowerCase(Locale.ROOT);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(who.getBytes(StandardCharsets.UTF_8));
            BigInteger number = new BigInteger(1, digest).mod(BigInteger.TEN.pow(14));
            return "1" + String.format(Locale.ROOT, "%014d", number);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the Facebook SDK (core): where the app registers its login callback. The stand-in's
// login answers in process, so no activity result is left for onActivityResult to handle.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private FacebookCallback<LoginResult> loginCallback;

        public synchronized void setLoginCallback(FacebookCallback<LoginResult> callback) {
            loginCallback = callback;
        }

        public synchronized FacebookCallback<LoginResult> getLoginCallback() {
            return loginCallback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}

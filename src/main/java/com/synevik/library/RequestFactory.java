/*
 * Turns an OkHttp Request into a Call for the caller to run.
 */
package com.synevik.library;

import okhttp3.Call;
import okhttp3.Request;

interface RequestFactory {

  Call buildRequest(Request request);
}

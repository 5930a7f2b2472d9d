/*
 * Supplies an Android context, plus a current activity that may be absent.
 */
package com.synevik.library;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

public interface ActivityContextProvider {
  @Nullable
  Activity getActivity();

  Context getContext();
}

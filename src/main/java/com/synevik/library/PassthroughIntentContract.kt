/*
 * Activity result contract that launches the caller's Intent unchanged and returns the raw result
 * code and data Intent wrapped in an ActivityResult.
 */
package com.synevik.library

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class PassthroughIntentContract : ActivityResultContract<Intent, ActivityResult>() {
  override fun createIntent(context: Context, input: Intent): Intent = input

  override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = ActivityResult(resultCode, intent)

  companion object
}

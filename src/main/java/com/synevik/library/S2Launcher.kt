package com.synevik.library

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import com.synevik.library.core.Callback

/**
 * Starts the system's image picker for a fragment; the picked image comes back to the fragment's
 * onActivityResult under the file request code (2022) as the result's data uri.
 */
internal class S2Launcher private constructor() {
    private var maxCount = 1
    private var themeRes = 0
    private var multiSelect = false

    fun setMaxCount(count: Int) = apply { maxCount = count }

    fun setSelectionMode(themeRes: Int) = apply { this.themeRes = themeRes }

    fun setMultiSelect(multiSelect: Boolean) = apply { this.multiSelect = multiSelect }

    fun pickFile(fragment: Fragment, callback: Callback<Boolean>) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect && maxCount > 1)
        }
        try {
            fragment.startActivityForResult(intent, 2022)
            callback.onSuccess(true)
        } catch (e: ActivityNotFoundException) {
            callback.onError(e.message ?: "No image picker")
        } catch (e: SecurityException) {
            callback.onError(e.message ?: "No image picker")
        }
    }

    companion object {
        fun getInstance() = S2Launcher()
    }
}

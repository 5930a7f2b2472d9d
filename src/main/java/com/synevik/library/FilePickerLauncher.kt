/*
 * Launches FilePickerActivity from a fragment for a result, after checking that storage can be
 * read, and reports the outcome through a Callback. pickFile puts the picker type into a Bundle
 * owned by the launcher, and startPicker copies that Bundle into the intent. The chained setters
 * write process-wide config instead of per-launch extras.
 */
package com.synevik.library

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.synevik.library.core.Callback
import com.synevik.library.ui.screens.filepicker.files.FilePickerActivity

class FilePickerLauncher {

    fun pickFile(context: Fragment, callback: Callback<Boolean>) {
        // Writes into the launcher's single extras Bundle, so repeated calls overwrite the same
        // key rather than adding new entries.
        extras.putInt(
            "EXTRA_PICKER_TYPE",
            17
        )
        startPicker(context, 233, callback)
    }

    private fun startPicker(fragment: Fragment, requestCode: Int, callback: Callback<Boolean>) {
        // A fragment with no context ends the call silently, and the callback gets neither success
        // nor error.
        val context = fragment.context ?: return

        if (lacksStoragePermission(context)) {
            callback.onError("no permissions")
            return
        }
        val intent = Intent(fragment.activity, FilePickerActivity::class.java)
        intent.putExtras(extras)

        fragment.startActivityForResult(
            intent,
            requestCode, ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_hc_enter_from_right,
                R.anim.anim_hc_none
            ).toBundle()
        )
        // Success only means the activity start was requested; the picked files come back through
        // the fragment's onActivityResult with this request code.
        callback.onSuccess(true)
    }

    /**
     * Returns true when reading external storage needs a runtime permission that is not granted.
     */
    private fun lacksStoragePermission(context: Context): Boolean {
        // Before API 23 permissions are granted at install time, so nothing can be lacking.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            false
        } else ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * This writes the process-wide SyneVikConfig, so it affects every launcher, not just this
     * one.
     */
    fun setMaxFileSize(maxFileSize: Int): FilePickerLauncher {
        SyneVikConfig.maxFileSize = maxFileSize
        return this
    }

    fun setSelectionMode(selectionMode: Int): FilePickerLauncher {
        SyneVikConfig.fileSelectSelectionLimit = selectionMode
        return this
    }

    fun setMultiSelect(allowMultiSelect: Boolean): FilePickerLauncher {
        SyneVikConfig.multiFileAllow = allowMultiSelect
        return this
    }

    private val extras = Bundle()

    companion object {
        fun create(): FilePickerLauncher = FilePickerLauncher()
    }
}

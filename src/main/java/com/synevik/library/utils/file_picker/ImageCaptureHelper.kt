/*
 * Builds a camera capture intent that writes a JPEG to a new file, exposed through a FileProvider,
 * and later broadcasts a media scan for that photo. createCaptureIntent stores the content Uri and
 * the File in fields, and notifyGallery reads them, so createCaptureIntent must run first.
 */
package com.synevik.library.utils.file_picker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.synevik.library.SyneVikConfig
import java.io.File
import java.io.IOException

internal class ImageCaptureHelper(private val mContext: Context) {

    private var photoUri: Uri? = null
    private var photoFile: File? = null

    companion object

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The name comes from the current time in milliseconds, so two calls in the same
        // millisecond produce the same name.
        val imageFileName = "JPEG_" + System.currentTimeMillis() + ".jpg"
        var storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (storageDir == null) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        }
        // Only the last directory level is created, and a failure throws an IOException that
        // createCaptureIntent passes on.
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                throw IOException()
            }
        }
        return File(storageDir, imageFileName)
    }

    @Throws(IOException::class)
    fun createCaptureIntent(): Intent? {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no camera activity can handle the intent, this returns null before any file is
        // made.
        if (captureIntent.resolveActivity(mContext.packageManager) == null) return null
        val photoFile = createImageFile()
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // With an empty authority the intent is returned without EXTRA_OUTPUT and the fields keep
        // their old values, so notifyGallery returns null on first use.
        SyneVikConfig.fileProviderAuthority.ifEmpty { null }?.let { authority ->
            val photoUri = FileProvider.getUriForFile(mContext, authority, photoFile)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            this.photoUri = photoUri
            this.photoFile = photoFile
        }
        return captureIntent
    }

    fun notifyGallery(): Uri? {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val photoUri = photoUri ?: return null
        // The scan uses a file Uri for the stored file and falls back to the content Uri.
        mediaScanIntent.data = photoFile?.let { Uri.fromFile(it) } ?: photoUri
        mContext.sendBroadcast(mediaScanIntent)
        return photoUri
    }
}

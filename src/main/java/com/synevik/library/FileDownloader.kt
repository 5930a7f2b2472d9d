/*
 * Downloads files into the public Downloads folder through the system DownloadManager and reports
 * completions to a listener. downloadFile enqueues a request, stores the target File under its
 * download id, and marks the id pending when the file should be opened. The receiver, active
 * between register and unregister, matches completion broadcasts against that state. A pending id
 * gives a FileProvider content URI with its MIME type, a known but not pending id is reported as
 * unknown, and ids this instance never enqueued are ignored. A null context makes register,
 * unregister and downloadFile do nothing.
 */
package com.synevik.library

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File

internal class FileDownloader(
    private val context: Context?,
    private val authority: String? = SyneVikConfig.authority,
) {

    private val downloadedFiles = mutableMapOf<Long, File>()
    private val pendingIds = mutableListOf<Long>()
    var listener: DownloadListener? = null

    /**
     * A null authority produces no URI, so a file that was meant to be opened is reported through
     * onDownloadFailed.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            context ?: return

            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val file = downloadedFiles[downloadId] ?: return

            if (pendingIds.contains(downloadId)) {
                val uri = authority?.let {
                    FileProvider.getUriForFile(
                        context,
                        it,
                        file
                    )
                }

                if (uri != null) {
                    listener?.onDownloaded(
                        uri = uri,
                        mimeType = MimeTypes.getMimeType(file.name)
                    )
                } else {
                    listener?.onDownloadFailed()
                }
            } else {
                listener?.onUnknownDownload()
            }

        }
    }

    fun register() {
        context?.registerReceiver(
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    fun unregister() {
        context?.unregisterReceiver(receiver)
    }

    fun downloadFile(url: String, fileName: String?, open: Boolean) {
        val context = context ?: return

        try {
            // Falls back to the last URL path segment, and then to a timestamp when that is blank.
            // Each of ? : " * / < > and space becomes an underscore, e.g. "my file?.pdf" gives
            // "my_file_.pdf".
            var name = fileName ?: url.substringAfterLast("/")

            if (name.isBlank()) {
                name = DateTimeUtils.formatDate(System.currentTimeMillis())
            }

            name = name.replace(
                "([?:\"*/<> ])".toRegex(), "_"
            )

            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                name,
            )

            // When the file will be opened, the notification is shown only while downloading;
            // otherwise it also stays after completion.
            val builder = DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(if (open) DownloadManager.Request.VISIBILITY_VISIBLE else DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                .setTitle(name)
                .setDescription("Downloading")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            val downloadMgr = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadMgr.enqueue(builder)

            downloadedFiles[downloadId] = file

            // Only downloads meant to be opened are marked pending, which decides between
            // onDownloaded and onUnknownDownload when the download completes.
            if (open) {
                pendingIds.add(downloadId)
            }
        } catch (ex: Exception) {
            // Any failure while naming or enqueuing is only printed, and no listener method is
            // called.
            ex.printStackTrace()
        }

    }


    internal interface DownloadListener {
        fun onDownloaded(uri: Uri, mimeType: String)
        fun onUnknownDownload()
        fun onDownloadFailed()
    }
}

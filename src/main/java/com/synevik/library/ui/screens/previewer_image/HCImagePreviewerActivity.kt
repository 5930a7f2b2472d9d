package com.synevik.library.ui.screens.previewer_image

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.net.toFile
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.DateTimeUtils
import com.synevik.library.FileAttachment
import com.synevik.library.FileDownloader
import com.synevik.library.SyneVikConfig
import com.synevik.library.ImagePreviewBinding
import com.synevik.library.NotificationPayload
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.fadeIn
import com.synevik.library.fadeOut
import androidx.core.content.ContextCompat.getColor
import com.synevik.library.sendEvent
import com.synevik.library.setStatusBarColor
import com.synevik.library.readContentType
import com.synevik.library.resolveCachedUri
import com.synevik.library.share
import com.synevik.library.showToastWithColors
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout
import java.io.File
import java.util.Locale

/**
 * Full-screen preview of one image taken from the NotificationPayload under "model". Tapping the
 * image shows or hides the bars, a vertical swipe closes the screen, and the share button re-sends
 * the image.
 */
open class HCImagePreviewerActivity : AppCompatActivity() {

    companion object Launcher {
        @JvmStatic
        fun start(context: Context, model: NotificationPayload) {
            val intent = Intent(context, HCImagePreviewerActivity::class.java).apply {
                putExtra("model", model)
            }

            val options =  ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_hc_fade_in,
                R.anim.anim_hc_fade_out
            )
            context.startActivity(intent, options.toBundle())
        }
    }

    private lateinit var binding: ImagePreviewBinding
    private var barsVisible = true

    /**
     * Lazy, so the downloader is built on first use; onResume's register call builds it.
     */
    private val shareHelper by lazy { createShareHelper() }

    private fun createShareHelper(): FileDownloader {
        return FileDownloader(this).apply {
            listener = object : FileDownloader.DownloadListener {
                override fun onUnknownDownload() {
                    this@HCImagePreviewerActivity.showToastWithColors(textRes = R.string.hc_download_loading_complete,
                        backgroundColor = Color.parseColor("#FF1D1D26")
                    )
                }

                override fun onDownloadFailed() {
                    this@HCImagePreviewerActivity.showToastWithColors(textRes = R.string.hc_sharing_error,
                        backgroundColor = Color.parseColor("#FF1D1D26")
                    )
                }

                override fun onDownloaded(uri: Uri, mimeType: String) {
                    this@HCImagePreviewerActivity.share(
                        uri,
                        mimeType = mimeType
                    )
                }

            }
        }
    }

    private fun shareImage() {
        // The model is read from the intent again; without it, only an error toast is shown.
        val model = intent.getParcelableExtra<NotificationPayload>("model")
            ?: run {
                this.showToastWithColors(textRes = R.string.hc_sharing_error,
                    backgroundColor = Color.parseColor("#FF1D1D26")
                )
                return
            }

        val url = model.url
        val fileUri = model.uri
        val image = model.image

        // Sources are checked as url, then uri, then image, the same order bindPreview uses to
        // pick what to display.
        if (url != null) {
            val cachedUri = url.resolveCachedUri(this)

            // An image already in the image cache is shared from a copy, with no new download.
            if (cachedUri != null) {
                // Copy the cached file and rename it with a valid extension

                val mimeType = url.readContentType(this)
                // The extension is the MIME subtype: "image/png" gives "png".
                val validExtension = mimeType?.substringAfterLast("/") ?: ""
                val timestamp = System.currentTimeMillis()
                // Copies go under cacheDir/renamed; copyTo creates that folder. The millisecond
                // timestamp keeps names apart, because copyTo without overwrite throws if the
                // target exists.
                val tempFile = File(cacheDir, "renamed")

                val newFile = File(tempFile, "IMG_$timestamp.${validExtension}")

                val authority = SyneVikConfig.fileProviderAuthority
                // With no FileProvider authority configured, shareUri stays null.
                val shareUri = authority?.let {
                    FileProvider.getUriForFile(this, it, cachedUri.toFile().copyTo(newFile))
                }

                share(uri = shareUri, mimeType = mimeType)
            } else {
                // If the image isn't cached, it is downloaded with forceDownload set. A url ending
                // in "/" leaves a blank name, so "<millis>.jpeg" is used.
                val fileName = url.substringAfterLast("/")
                shareFile(
                    url,
                    fileName.ifBlank { "${System.currentTimeMillis()}.jpeg" },
                    true
                )
            }

        } else if (fileUri != null) {
            val attachment = FileAttachment(fileUri)
            share(uri = attachment.uri, mimeType = attachment.mimeType)

        } else if (image != null) {
            share(uri = image.uri, mimeType = image.mimeType)
        }
    }

    private fun toggleBars() {
        val bar = findViewById<View>(R.id.bottom_bar)
        val tool = findViewById<View>(R.id.toolbar)

        if (barsVisible) {
            tool?.fadeOut(duration = 250)
            bar?.fadeOut(duration = 250)
        } else {
            tool?.fadeIn(duration = 250)
            bar?.fadeIn(duration = 250)
        }

        // Flipped once the fades start, so the next tap reverses the direction.
        barsVisible = !barsVisible
    }

    override fun onBackPressed() {
        // The revealed screen gets no enter animation and this one fades out; the back button and
        // a finished swipe both route here.
        overridePendingTransition(0, android.R.anim.fade_out)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImagePreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sendEvent(this, SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.IMAGE_PREVIEW)

        val color = getColor(this, R.color.hc_color_image_preview)
        // Matches the preview background; SwipeListener changes it during a drag.
        window.navigationBarColor = color

        binding.photoView.setOnClickListener { toggleBars() }
        binding.swipeBackLayout.setDragDirectMode(SwipeBackLayout.Direction.VERTICAL)

        binding.swipeBackLayout.setOnSwipeBackListener(SwipeListener(binding, this))
        binding.backButton.setOnClickListener { onBackPressed() }
        binding.shareButton.setOnClickListener { shareImage() }

        loadModel()
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume.
        shareHelper.unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        sendEvent(this, SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.IMAGE_PREVIEW)
    }

    override fun onResume() {
        super.onResume()
        shareHelper.register()
    }

    private fun loadModel() {
        // Without extras the screen stays open and empty; extras without a model give a toast and
        // finish.
        val bundle = intent.extras ?: return
        val model = bundle.getParcelable<NotificationPayload>("model")

        if (model == null) {
            this.showToastWithColors(textRes = R.string.hc_error_handler_unknown,
                backgroundColor = Color.parseColor("#FF1D1D26")
            )
            finish()
        } else {
            bindPreview(model)
        }
    }

    private fun shareFile(url: String?, name: String?, forceDownload: Boolean) {
        if (url == null) return

        // A null name falls back to the last path segment of the url.
        val fileName = name ?: url.substringAfterLast("/")
        shareHelper.downloadFile(url, fileName, forceDownload)
    }

    private fun bindPreview(model: NotificationPayload) {
        val view = binding.photoView
        val url = model.url
        val uri = model.uri
        val image = model.image

        when {
            url != null -> {
                Coil.imageLoader(view.context).enqueue(ImageRequest.Builder(view.context)
                    .data(url)
                    .target(view)
                    .build())

                val payload = hashMapOf("HC_URL" to url)
                sendEvent(this, SyneVik.Event.ON_IMAGE_URL, data = payload)
            }
            uri != null -> {
                Coil.imageLoader(view.context).enqueue(ImageRequest.Builder(view.context)
                    .data(uri)
                    .target(view)
                    .build())

                val payload = hashMapOf("HC_URL" to uri.toString())
                sendEvent(this, SyneVik.Event.ON_IMAGE_URL, data = payload)
            }
            image != null -> {
                Coil.imageLoader(view.context).enqueue(ImageRequest.Builder(view.context)
                    .data(image.uri)
                    .target(view)
                    .build())

                val payload = hashMapOf("HC_URL" to image.uri.toString())
                sendEvent(this, SyneVik.Event.ON_IMAGE_URL, data = payload)
            }
        }

        val nameView = findViewById<TextView>(R.id.sender_name)

        // The sender name appears only for silent payloads; otherwise the view is hidden.
        if (!model.silent) {
            nameView?.visibility = View.GONE
        } else {
            nameView?.text = model.title
        }

        val timestamp = model.timestamp

        val dateInfo = if (DateTimeUtils.isToday(timestamp)) {
            getString(R.string.hc_time_today)
        } else if (DateTimeUtils.isYesterday(timestamp)) {
            getString(R.string.hc_time_yesterday)
        } else {
            DateTimeUtils.formatDateStyle(timestamp)
        }

        // Gives "<day or date> <sent at> <time>"; the parts are already localized, and
        // Locale.ENGLISH only drives the %s formatting.
        val sentInfo = String.format(Locale.ENGLISH, "%s %s %s",
            dateInfo, getString(R.string.hc_sent_at), DateTimeUtils.formatTime(timestamp))

        val infoView = findViewById<TextView>(R.id.time_millis)
        infoView?.text = sentInfo
    }

    private class SwipeListener(
        private val binding: ImagePreviewBinding,
        private val activity: HCImagePreviewerActivity
    ) : SwipeBackLayout.SwipeBackListener {
        override fun onSwipeProgress(progress: Float, screenProgress: Float) {
            // p falls from 1 to 0 as the drag progresses. At progress 0.25, p is 0.75 and the
            // alpha is (255 * 0.75).toInt() = 191.
            val p = 1 - progress

            binding.background.alpha = p
            val bgColor = Color.parseColor("#FF1D1D26")

            val alpha = (255 * p).toInt()
            val color = ColorUtils.setAlphaComponent(bgColor, alpha)
            activity.setStatusBarColor(color)
            activity.window.navigationBarColor = color
        }

        override fun onSwipeBack(dragEdge: SwipeBackLayout.DragEdge) {
            // A completed swipe leaves by the same path as the back button.
            activity.onBackPressed()
        }
    }
}

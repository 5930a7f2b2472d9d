/*
 * Shows a preview card for a video URL. On construction it asks the listener to look up the URL;
 * the callback stores the model and binds its site name, image and title, or draws a "404" bitmap
 * when the model is not found. Clicks and long clicks go to the listener.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.synevik.library.utils.views.messages.HcMessageView

/** @suppress */
internal class VideoPreviewView(
    context: Context,
    private val videoUrl: String,
    private val textSize: Float,
    private val typeface: Typeface?,
    private val listener: HcMessageView.TextListener?
) : FrameLayout(context), ThemeController.ThemeAware {

    /**
     * Attached to this frame as soon as it is inflated.
     */
    private val binding: PreviewLayoutBinding =
        PreviewLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Stays null until the lookup callback runs, so an earlier click passes null to
     * onUserSelected.
     */
    var videoPreviewModel: VideoPreviewModel? = null

    init {
        setupViews()
    }

    private fun setupViews() {
        // With no listener, no lookup runs and no preview is ever bound.
        listener?.onMentionLookup(videoUrl) { model: VideoPreviewModel ->
            videoPreviewModel = model
            // A title of "Not found" sends bindPreview to the "404" branch.
            bindPreview(model.siteName, model.imageUrl, model.title, model.title == VideoPreviewModel.NOT_FOUND)
        }
        // A textSize of 0 keeps the text view's own size; any other value is applied in pixels.
        binding.hcText.apply {
            // Qualified access: the text view's own textSize/typeface would shadow the view's fields here
            if (this@VideoPreviewView.textSize != 0f) this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@VideoPreviewView.textSize)
            this@VideoPreviewView.typeface?.let { this.typeface = it }
        }

        setOnClickListener(::onPreviewClick)
        setOnLongClickListener(::onPreviewLongClick)
    }

    /**
     * The caller passes siteName as userType, imageUrl as photoUrl and title as userName.
     */
    private fun bindPreview(
        userType: String?,
        photoUrl: String,
        userName: String,
        notFound: Boolean
    ) {
        // A null site name also takes the 404 branch.
        if (!notFound && userType != null) {
            binding.hcText.text = userName
            // Fades in only when not yet visible, so a second bind skips the animation.
            if (binding.hcText.visibility != VISIBLE) binding.hcText.fadeIn(200)
            binding.hcImage.loadImage(photoUrl)
        } else {
            val textColor: Int = getColor(context, R.color.hc_color_not_found_other)
            val backgroundColor: Int = getColor(context, android.R.color.black)
            val previewWidth: Int = DimensionUtils.getDimensionPixels(context, R.dimen.hc_max_preview_elements_wight)
            val previewHeight: Int = DimensionUtils.getDimensionPixels(context, R.dimen.hc_video_preview_height)
            val bitmap: Bitmap = "404".createTextBitmap(
                textColor, backgroundColor, previewWidth, previewHeight, 0F
            )
            // This branch leaves hcText as it was.
            binding.hcImage.setImageBitmap(bitmap)
        }
    }

    /**
     * Empty, so theme changes do not alter this view.
     */
    override fun applyTheme(themeController: ThemeController) {

    }

    private fun onPreviewClick(view: View) {
        listener?.onUserSelected(videoPreviewModel)
    }

    /**
     * Returning true consumes the long click, so no ordinary click follows.
     */
    private fun onPreviewLongClick(view: View): Boolean {
        listener?.onActionRequested()
        return true
    }
}

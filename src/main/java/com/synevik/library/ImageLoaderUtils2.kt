/*
 * Installs a process-wide Coil ImageLoader with GIF and SVG decoders, and offers ImageView
 * extensions that enqueue requests on it through context.imageLoader. Loads made before
 * initImageLoader runs go to whatever loader Coil already holds. The cache helpers share
 * searchCachedUri, which turns a local path or an HTTP URL into a Uri of a file in Coil's default
 * OkHttp disk cache. readContentType reads the ".0" entry for headers, and resolveCachedUri picks
 * the ".1" entry. The remaining functions draw text or avatar bitmaps and scale numbers.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toFile
import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.SvgDecoder
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.OriginalSize
import coil.target.Target
import coil.util.CoilUtils
import com.goodayapps.widget.AvatarDrawable
import com.synevik.library.core.options.design.HCNotificationsTheme
import com.synevik.library.utils.image.coil.target.ResizeTarget
import java.io.File
import kotlin.math.roundToInt
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Crossfade is turned off here. Coil.setImageLoader replaces the shared loader that every
 * context.imageLoader call below reads.
 */
internal fun initImageLoader(context: Context) {
    val imageLoader = ImageLoader.Builder(context)
        .crossfade(false)
        .componentRegistry {
            add(GifDecoder())
            add(SvgDecoder(context))
        }
        .build()
    Coil.setImageLoader(imageLoader)
}

/**
 * Returns silently for a dead context or a null url. The builder is applied after target(this), so
 * the ResizeTarget wrapping the view replaces the plain view target.
 */
internal fun ImageView.loadImage(url: String?) {
    if (!context.isContextAlive()) return
    if (url == null) return
    val builder: ImageRequest.Builder.() -> Unit = {
        size(OriginalSize)
        error(R.drawable.hc_image_placeholder)
        target(ResizeTarget(this@loadImage))
    }
    // Web addresses are loaded as they are, anything else is treated as a Uri
    val data = if (Regex("(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?").matches(url)) {
        url
    } else {
        Uri.parse(url)
    }

    with(context.imageLoader) {
        enqueue(ImageRequest.Builder(context).data(data).target(this@loadImage).apply(builder).build())
    }
}

internal fun String.readContentType(context: Context): String? {
    // OkHttp's cache keeps headers in the ".0" entry. Returns null when nothing is cached, the
    // file is gone, or no line matches. If the string is itself an existing path, that file is
    // read instead.
    findCachedFileUri(context)?.let { uri ->
        val file = uri.toFile()
        if (!file.exists()) return null
        file.bufferedReader().useLines { lines -> lines.forEach {
            // Header names are matched in any case ("Content-Type" over HTTP/1.1), and \w stops at
            // "+" or ".", so "content-type: image/svg+xml" yields "image/svg".
            val regex = Regex("content-type: (\\w+/\\w+)", RegexOption.IGNORE_CASE)
            val result = regex.find(it) ?: return@forEach
            val contentType = result.groups[1]
            // forEach and useLines are inline, so this return leaves readContentType itself and
            // closes the reader on the way.
            contentType?.let { return it.value }
        } }
    }
    return null
}

/**
 * A 1x1 transparent placeholder shows while loading. As in loadImage, ResizeTarget replaces the
 * plain view target.
 */
internal fun ImageView.loadImageSource(fileAttachment: FileAttachment?) {
    if (!context.isContextAlive()) return
    fileAttachment ?: return

    val placeholderDrawable = ColorDrawable(Color.TRANSPARENT)
    placeholderDrawable.setBounds(0, 0, 1, 1)

    val builder: ImageRequest.Builder.() -> Unit = {
        size(OriginalSize)
        placeholder(placeholderDrawable)
        error(R.drawable.hc_image_placeholder)
        target(ResizeTarget(this@loadImageSource))
    }

    val url = fileAttachment.uri

    with(context.imageLoader) {
        enqueue(ImageRequest.Builder(context).data(url).target(this@loadImageSource).apply(builder).build())
    }
}

internal fun String.findCachedFileUri(context: Context): Uri? {
    return searchCachedUri(context, ".0")
}

/**
 * Unlike the loaders above, this one keeps Coil's default size and error image and targets the
 * view directly.
 */
internal fun ImageView.loadCircleCropped(imageUrl: String) {
    if (!context.isContextAlive()) return
    with(context.imageLoader) {
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .transformations(CropTransformation())
            .target(this@loadCircleCropped)
            .build()
        enqueue(request)
    }
}

internal fun String.createTextBitmap(
    textColor: Int,
    backgroundColor: Int,
    width: Int,
    height: Int,
    textSize: Float = -1f
): Bitmap {
    // With width 90 and no textSize, the text size is 30 and the layout wraps at 60 px.
    val textSizeValue = if (textSize > 0f) textSize else width / 3f
    val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSizeValue
        this.color = textColor
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val layout = StaticLayout(
        this,
        textPaint,
        textSizeValue.roundToInt() * 2,
        Layout.Alignment.ALIGN_NORMAL,
        1f,
        0f,
        false
    )
    // Only the first line is measured, so centring ignores any wrapped lines.
    val lineLeft = layout.getLineLeft(0)
    val lineWidth = layout.getLineWidth(0)
    val lineBottom = layout.getLineBottom(0).toFloat()
    val canvas = Canvas(bitmap)
    canvas.drawColor(backgroundColor)
    // Centre the first line of text inside the bitmap
    canvas.translate((width - lineWidth) / 2 - lineLeft, (height - lineBottom) / 2)
    layout.draw(canvas)
    return bitmap
}

internal fun scaleValue(modifiedMax: Float, modifiedMin: Float, value: Int): Int {
    // The division happens in Float. For example, scaleValue(200f, 50f, 120) = 120/200*50 = 30. A
    // modifiedMax of 0 gives Int.MAX_VALUE for positive values and throws for 0, because 0/0 is
    // NaN.
    return (value / modifiedMax * modifiedMin).roundToInt()
}

/**
 * Draws a fixed 200x200 avatar with placeholder text about 66.7 px high. The theme's
 * customBackgroundColor, when set, overrides color.
 */
internal fun createAvatarBitmap(context: Context, @ColorInt color: Int, placeholderText: String, theme: HCNotificationsTheme.PlaceholderTheme, drawable: Drawable? = null): Bitmap {
    val size = 200
    val bgColor = theme.customBackgroundColor ?: color
    val textColor = theme.textColor
    val avatar = AvatarDrawable.Builder()
        .drawable(drawable)
        .size(size)
        .backgroundColor(bgColor)
        .volumetric(AvatarDrawable.Volumetric.PLACEHOLDER)
        .placeholder {
            size(size / 3f)
            text(placeholderText)
            color(textColor)
            typeface(ResourcesCompat.getFont(context, R.font.open_sans_medium))
        }
        .build()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    avatar.draw(Canvas(bitmap))
    return bitmap
}

/**
 * Forces ARGB_8888 and passes Coil's success and error drawables straight to the callbacks. A null
 * url goes to Coil unchanged.
 */
internal fun loadWithCallbacks(context: Context, url: String?, successCallback: (Drawable) -> Unit, errorCallback: (Drawable?) -> Unit) {
    context.imageLoader.enqueue(
        ImageRequest.Builder(context)
            .data(url)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    successCallback(result)
                }

                override fun onError(error: Drawable?) {
                    errorCallback(error)
                }
            })
            .build()
    )
}

internal fun String.searchCachedUri(context: Context, suffix: String): Uri? {
    var cachedUri = toExistingFileUri(this)
    if (cachedUri != null) {
        return cachedUri
    }

    // A string that is neither an existing path nor a URL ends the search here.
    val httpUrl = toHttpUrlOrNull() ?: return null
    val folder = CoilUtils.createDefaultCache(context).directory
    val files = folder.listFiles() ?: return null
    // Cache.key gives the name OkHttp uses for the URL's cache entries, so files are matched by
    // that name plus the suffix.
    val hash = Cache.key(httpUrl)
    // The newest matching entry of the HTTP cache wins
    val cachedFile = files.reversed().find { file ->
        file.name.endsWith(suffix) && file.name.contains(hash)
    } ?: return null

    cachedUri = Uri.fromFile(cachedFile)

    return cachedUri
}

/**
 * The ".1" entry holds the cached response body.
 */
internal fun String.resolveCachedUri(context: Context): Uri? {
    return searchCachedUri(context, ".1")
}

/**
 * Any existing file or directory path short-circuits the cache search.
 */
private fun toExistingFileUri(path: String?): Uri? {
    if (path == null) return null
    val file = File(path)
    return if (file.exists()) Uri.fromFile(file) else null
}

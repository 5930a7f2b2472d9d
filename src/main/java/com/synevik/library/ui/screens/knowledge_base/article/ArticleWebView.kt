/*
 * Renders HTML articles in a WebView and styles them after each page load. Image URLs are
 * intercepted, fetched through Coil and served back as PNG bitmaps sized to the view's width. Link
 * navigation is handed to an ArticleListener instead of being loaded. When a page finishes, a
 * stylesheet is fetched on the IO dispatcher and injected as Base64, and a click handler is added
 * to every image. Both injected scripts call back through JsBridge, which is registered as
 * "AndroidCallback" by setListener. A theme passed to setTheme affects only pages whose styles are
 * injected after it is set.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.scaleValue
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.getColor
import com.synevik.library.isDarkColor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
class ArticleWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * Receives link, image and script-loaded events; while null, those events are dropped.
     */
    private var articleListener: ArticleListener? = null
    private var jsBridge: JsBridge? = null

    /**
     * Read when the style script is built, so the dark-theme class is added unless setTheme finds
     * a light background.
     */
    private var isDarkBackground = true

    /**
     * Each access builds a fresh Job on the main dispatcher, so launched coroutines share no
     * parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main

    init {
        setBackgroundColor(0x00000)
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (imageUrlRegex.matches(url.orEmpty())) {
                    val imageRequest = ImageRequest.Builder(context)
                        .data(url)
                        .allowHardware(false)
                        .build()

                    // Blocks the WebView's request thread until Coil returns a drawable or null.
                    val resultDrawable = runBlocking {
                        Coil.imageLoader(context).execute(imageRequest).drawable
                    }

                    if (resultDrawable != null) {
                        // A 400x200 image in a 1080 px wide view becomes a bitmap 1080 wide, with
                        // height scaleValue(400f, 200f, 1080).
                        val w = resultDrawable.intrinsicWidth.toFloat()
                        val h = resultDrawable.intrinsicHeight.toFloat()
                        val imgW = width

                        val bitmap = resultDrawable.toBitmap(
                            width = imgW,
                            height = scaleValue(w, h, imgW)
                        )

                        val response = WebResourceResponse("image/png", "UTF-8", bitmap.toStream(Bitmap.CompressFormat.PNG))

                        return response
                    }
                }

                // Non-image URLs and images Coil could not load fall through to the WebView's
                // default loading.
                return super.shouldInterceptRequest(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                injectStyles()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true keeps the WebView from navigating, even when no listener is set.
                articleListener?.onLinkClicked(url.toString())
                return true
            }
        }
        webChromeClient = WebChromeClient()
    }

    fun setListener(listener: ArticleListener?) {
        this.articleListener = listener

        // Drops the old bridge's pending delayed callback and listener before a new bridge is
        // registered; a null listener leaves no interface. Interface changes apply from the next
        // page load.
        removeJavascriptInterface("AndroidCallback")
        jsBridge?.clear()
        jsBridge = listener?.let { JsBridge(it).also { addJavascriptInterface(it, "AndroidCallback") } }
    }

    fun setTheme(theme: HCTheme) {
        isDarkBackground = isDarkColor(getColor(context, theme.messageArea.backgroundColor))
    }

    fun loadArticle(data: String) {
        // In loadData, '#' would start a fragment and cut the HTML, so it is escaped;
        // protocol-relative image sources get an https scheme.
        loadData(data.fixImageUrls(), "text/html; charset=utf-8", "UTF-8")
    }

    /**
     * Matches only URLs starting with http or https that contain one of the listed image
     * extensions.
     */
    private val imageUrlRegex = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()

    private fun String.fixImageUrls() = replace("#".toRegex(), "%23").replace("src=\"//", "src=\"https://")

    private fun Bitmap.toStream(format: Bitmap.CompressFormat): InputStream {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 80 is ignored here.
        compress(format, 80, stream)
        val byteArray = stream.toByteArray()
        return ByteArrayInputStream(byteArray)
    }

    /**
     * Forwards calls from page JavaScript, which arrive on a WebView background thread. Image
     * clicks are forwarded on that thread; script-loaded is forwarded on the main thread.
     */
    class JsBridge(private var listener: ArticleListener?){

        private val handler = Handler(Looper.getMainLooper())
        private val runnable = Runnable {
            listener?.onScriptLoaded()
        }

        fun clear() {
            handler.removeCallbacks(runnable)
            listener = null
        }

        @JavascriptInterface
        fun onImageClicked(src: String) {
            listener?.onImageClicked(src)
        }

        @JavascriptInterface
        fun onScriptLoaded() {
            // A call at time t reaches the listener at t+500 ms on the main thread; each call
            // queues another run, and clear removes all pending runs.
            handler.postDelayed(runnable, 500)
        }
    }

    private fun injectStyles() {
        launch {
            val style = withContext(Dispatchers.IO) {
                try {
                    // Remote stylesheet first, the bundled one if it can't be read
                    val bytes = try {
                        // Any failure falls back to the bundled kb.css asset; if that also fails,
                        // the outer catch yields an empty string.
                        URL("https://styles.example/assets/css/sdk/main.min.css").openStream()
                            .buffered().use(InputStream::readBytes)
                    } catch (exception: Exception) {
                        val assets = context.assets
                        assets.open("kb.css").buffered().use(InputStream::readBytes)
                    }
                    // NO_WRAP keeps the Base64 on one line so it fits inside the single-quoted
                    // string passed to atob.
                    Base64.encodeToString(bytes, 0.or(Base64.NO_WRAP))
                } catch (exception: Exception) {
                    exception.printStackTrace()

                    ""
                }
            }

            try {
                loadUrl(buildStyleScript(style, isDarkBackground))
                // Runs after the style script, adding a click handler to each image present at
                // that moment.
                loadUrl(imageClickScript())
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    private fun buildStyleScript(base: String, isDarkBackground: Boolean) = buildString {
        append("javascript:(function() {")
        append("var parent = document.getElementsByTagName('head').item(0);")
        append("var style = document.createElement('style');")
        append("style.type = 'text/css';")
        append("style.innerHTML = window.atob('$base');")
        append("parent.appendChild(style);")
        // Called after the style element is appended, but before the dark-theme class is set.
        append("AndroidCallback.onScriptLoaded();")

        // The class is added only when the theme background is dark.
        if (isDarkBackground) {
            append("var body = document.body; body.classList.add(\"dark-theme\");")
        }

        append("})()")

    }

    /**
     * Images added to the page after this runs get no handler.
     */
    private fun imageClickScript() =
        "javascript:(function(){" +
                "var imgs=document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<imgs.length;i++){" +
                "imgs[i].pos = i;" +
                "imgs[i].onclick=function(){" +
                "AndroidCallback.onImageClicked(this.src)" +
                ";}}})()"

    interface ArticleListener {
        fun onScriptLoaded()
        fun onImageClicked(src: String)
        fun onLinkClicked(url: String)
    }
}

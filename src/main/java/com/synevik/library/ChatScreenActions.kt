package com.synevik.library

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** Opens a link of any scheme (web, mail, phone, app) in the app that handles it. */
internal fun Context.handleLink(url: String?) {
    if (url.isNullOrBlank()) return
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Logger.error("HCLog", "No app opens $url")
    }
}

/** Shows a downloaded file in the app that handles its type. */
internal fun Context.viewFile(uri: Uri, mimeType: String) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Logger.error("HCLog", "No app opens $mimeType")
    }
}

/** Shows a knowledge-base article in the fragment's container, over the chat. */
internal fun Fragment.openToolsFragment(@IdRes containerId: Int, articleId: Int) {
    childFragmentManager.beginTransaction()
        .replace(containerId, ArticleFragment.newInstance(articleId))
        .addToBackStack(null)
        .commitAllowingStateLoss()
}

/** Asks before the chat is ended; onConfirm ends it. */
internal fun showEndChatDialog(context: Context?, onConfirm: () -> Unit) {
    context ?: return
    ConfirmationDialog(
        context,
        context.getString(R.string.hc_menu_end_chat),
        null,
        context.getString(R.string.hc_menu_end_chat),
        context.getString(R.string.hc_download_no),
        onConfirm
    ).show()
}

/**
 * The branding shows under the newest messages: fully while the list is scrolled to them, faded
 * out once older messages are scrolled in.
 */
internal fun RecyclerView.attachBranding(brandingView: View, enabled: Boolean) {
    brandingView.visibility = if (enabled) View.VISIBLE else View.GONE
    if (!enabled) return
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            brandingView.alpha = if (recyclerView.canScrollVertically(1)) 0f else 1f
        }
    })
}

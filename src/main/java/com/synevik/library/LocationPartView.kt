package com.synevik.library

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.AppCompatTextView

/**
 * A place shared in a message: its title, else its coordinates; a tap opens it in a map app.
 */
internal class LocationPartView(context: Context) : AppCompatTextView(context), ThemeController.ThemeAware {

    private var author = false

    var location: ChatMessage2.LocationInfo? = null
        set(value) {
            field = value
            text = value?.let { it.title ?: "${it.latitude}, ${it.longitude}" }
        }

    init {
        setOnClickListener {
            val place = location ?: return@setOnClickListener
            val uri = Uri.parse("geo:${place.latitude},${place.longitude}?q=${place.latitude},${place.longitude}")
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                // No installed app can open map links.
            }
        }
    }

    fun setAuthor(isAuthor: Boolean) {
        author = isAuthor
    }

    override fun applyTheme(themeController: ThemeController) {
        setTextColor(themeController.getTextColor(author))
    }
}

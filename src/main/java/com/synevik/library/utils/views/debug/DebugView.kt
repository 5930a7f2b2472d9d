/*
 * Shows a debug bottom menu and reports the chosen action to a ResultListener as a Bundle. Calling
 * show makes the view visible and builds a new BottomMenu with five fixed entries. The menu is
 * styled from the theme last passed to applyTheme, or from a default HCTheme when none was passed.
 * Picking an entry forwards that entry's extras. The callback passed to showIn hides the view. A
 * second path, onItemClick, turns a ChatMessage.Option into either a type Bundle for four fixed
 * labels or a kind plus a sample option list, reports it and hides the view.
 */
package com.synevik.library.utils.views.debug

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.synevik.library.BottomMenu
import com.synevik.library.ChatMessage
import com.synevik.library.ChatMessage2
import com.synevik.library.MenuItem2
import com.synevik.library.OptionsAdapter
import com.synevik.library.R
import com.synevik.library.ThemeController
import com.synevik.library.core.options.design.HCTheme

class DebugView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeAware, OptionsAdapter.ItemClickListener {

    private var listener: ResultListener? = null

    init {
        // Width fills the parent and height wraps the content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    fun show() {
        visibility = VISIBLE
        // The menu is rebuilt on every call, so a theme passed to applyTheme since the last show
        // is used.
        buildMenu()
    }

    fun hide() {
        visibility = View.GONE
    }

    private var themeProvider: ThemeController? = null

    override fun applyTheme(themeController: ThemeController) {
        // The theme is only stored here; buildMenu reads it when the menu is built, so a menu
        // already on screen keeps its old colours.
        themeProvider = themeController
    }

    private fun buildMenu() {
        // Each entry carries its action name under the "type" key in its extras, and that Bundle
        // is exactly what onResult receives when the entry is picked. Ids run from 1 to 5.
        val items: ArrayList<MenuItem2> = arrayListOf(
            MenuItem2.create(
                1,
                R.drawable.ic_hc_chats_placeholder,
                "Show customer data"
            ).apply {
                extras = Bundle().apply {
                    putString(
                        "type",
                        "MENU_SHOW_USER_DATA_VALUE"
                    )
                }
            },

            MenuItem2.create(
                2,
                R.drawable.ic_hc_send,
                "rating show"
            ).apply {
                extras = Bundle().apply {
                    putString(
                        "type",
                        "rating_show"
                    )
                }
            },

            MenuItem2.create(
                3,
                R.drawable.ic_hc_send,
                "rating hide"
            ).apply {
                extras = Bundle().apply {
                    putString(
                        "type",
                        "rating_hide"
                    )
                }
            },

            MenuItem2.create(
                4,
                R.drawable.ic_hc_send,
                "online"
            ).apply {
                extras = Bundle().apply {
                    putString(
                        "type",
                        "online"
                    )
                }
            },

            MenuItem2.create(
                5,
                R.drawable.ic_hc_send,
                "offline"
            ).apply {
                extras = Bundle().apply {
                    putString(
                        "type",
                        "offline"
                    )
                }
            }
        )


        val menu = BottomMenu.MenuData.Builder().apply {
            setSummary(context?.getString(R.string.hc_picker_title))
            setItems(items)
        }.build()

        // Without a stored theme a DEFAULT HCTheme is built, so styling does not depend on
        // applyTheme having been called.
        val theme = themeProvider?.currentTheme() ?: HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        // Dividers take the custom main colour when the theme has one, otherwise the message-menu
        // icon colour.
        val dividerColor = if (theme.usesCustomMainColor()) {
            theme.mainColor
        } else {
            theme.messageArea.messageMenuIconColor
        }
        // The base and summary text use the regular face and the title uses the medium face.
        val baseFont = ResourcesCompat.getFont(context, R.font.open_sans_regular)
        val summaryFont = ResourcesCompat.getFont(context, R.font.open_sans_regular)
        val titleFont = ResourcesCompat.getFont(context, R.font.open_sans_medium)

        BottomMenu.Builder(context).apply {
            setMenu(menu)
            setTitleColor(theme.messageArea.messageMenuSummaryTextColor)
            setItemColor(theme.messageArea.messageMenuTextColor)
            setDividerColor(dividerColor)
            setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
            setBaseFont(baseFont)
            setTitleFont(titleFont)
            setSummaryFont(summaryFont)
            setListener(object : BottomMenu.ItemListener() {
                override fun onItemSelected(item: MenuItem2) {
                    // The listener is read when an item is selected, so one set after show still
                    // receives the result. With no listener, the selection is dropped.
                    this@DebugView.listener?.onResult(item.extras)
                }
            })
        }.build().showIn(this) {
            // This block is passed to showIn as its callback and makes this container GONE when
            // the menu invokes it.
            hide()
        }
    }

    /**
     * Labels are matched on the displayed text, but the reported type comes from item.value. For
     * example, an option with text "online" and value "online" yields a Bundle with type=online,
     * then the view hides.
     */
    override fun onItemClick(item: ChatMessage.Option) {
        if(item.text == "rating show" ||
            item.text == "rating hide" ||
            item.text == "online" ||
            item.text == "offline")
        {
            listener?.onResult(
                Bundle().apply {
                    putString("type", item.value)
                }
            )
            hide()
            return
        }

        // Any other label is converted with Kind.from, and the kind is reported together with its
        // sample options.
        val value = ChatMessage2.ChatMessageValue.Kind.from(item.text)
        val data = buildOptions(value)
        listener?.onResult(
            Bundle().apply {
                // Both values are stored as Serializable, so the receiver reads them back with
                // getSerializable under "value" and "data".
                putSerializable("value", value)
                putSerializable("data", data)
            }
        )
        hide()
    }

    /**
     * BOOLEAN yields two options (Yes, No) and COLLECTION yields four Lorem ipsum strings of
     * growing length. Every other kind, and null, yields an empty list.
     */
    private fun buildOptions(value: ChatMessage2.ChatMessageValue.Kind?): ArrayList<ChatMessage.Option> {
        val data = arrayListOf<ChatMessage.Option>()

        when(value) {
            ChatMessage2.ChatMessageValue.Kind.BOOLEAN -> {
                data.add(ChatMessage.Option("", "Yes"))
                data.add(ChatMessage.Option("", "No"))
            }
            ChatMessage2.ChatMessageValue.Kind.COLLECTION -> {
                data.add(ChatMessage.Option("", "Lorem ipsum"))
                data.add(ChatMessage.Option("", "Lorem ipsum dolor "))
                data.add(ChatMessage.Option("", "Lorem ipsum dolor sit amet"))
                data.add(ChatMessage.Option("", "Lorem ipsum dolor sit amet, consectetur"))
            }
            else -> {

            }
        }

        return data
    }

    /**
     * Results use the key "type" for menu entries and the four status labels. For other chat
     * options they use the keys "value" and "data".
     */
    interface ResultListener {
        fun onResult(extras: Bundle)
    }

    companion object
}

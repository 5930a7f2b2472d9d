/*
 * Builds a bottom menu sheet from a MenuData of title, summary and items, and shows it either as a
 * dialog or inside a ViewGroup the caller gives. Builder collects colors, fonts, a listener and
 * the menu, and build() hands them to the private constructor, which fills in missing summary and
 * title fonts from the base font. Both show paths go through createView, which inflates the sheet
 * layout, styles it and wires a RecyclerView whose item clicks report to the ItemListener and then
 * run the close action. A companion flag tracks whether a dialog copy is on screen.
 */
package com.synevik.library

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

class BottomMenu private constructor(
    private val context: Context?,
    private val listener: ItemListener?,
    @ColorRes private val itemColor: Int,
    @ColorRes private val summaryColor: Int,
    @ColorRes private val titleColor: Int,
    @ColorRes private val dividerColor: Int,
    @ColorRes private val backgroundColor: Int,
    @Dimension(unit = Dimension.SP) private val summaryTextSize: Int,
    private val showClose: Boolean,
    private val baseFont: Typeface?,
    private val summaryFont: Typeface?,
    private val titleFont: Typeface?,
    private val menu: BottomMenu.MenuData?
) {
    /**
     * Font fallback: summary uses baseFont when its own is null, and title falls back to summary,
     * then base. Example: calling only setBaseFont(X) gives X for base, summary and title; calling
     * only setSummaryFont(Y) gives a null base, Y for summary and Y for title.
     */
    private constructor(builder: BottomMenu.Builder) : this(
        context = builder.context,
        listener = builder.listener,
        itemColor = builder.itemColor,
        summaryColor = builder.summaryColor,
        titleColor = builder.titleColor,
        dividerColor = builder.dividerColor,
        backgroundColor = builder.backgroundColor,
        summaryTextSize = builder.summaryTextSize,
        showClose = builder.isShowClose,
        baseFont = builder.baseFont,
        summaryFont = builder.summaryFont ?: builder.baseFont,
        titleFont = builder.titleFont ?: builder.summaryFont ?: builder.baseFont,
        menu = builder.menu
    )

    /**
     * Both callbacks default to no-ops, so a subclass overrides only what it needs; for one click
     * onAction runs before onItemSelected.
     */
    abstract class ItemListener {
        open fun onItemSelected(item: MenuItem2) = Unit

        open fun onAction(id: Int, action: MenuItem2.MenuAction) = Unit
    }

    /**
     * Each setter returns the builder for chaining; unset colors default to the chats text color,
     * background to white, summary size to 14 sp and the close button to visible.
     */
    class Builder(
        internal val context: Context?
    ) {
        internal var listener: ItemListener? = null
            private set
        internal var baseFont: Typeface? = null
            private set
        internal var summaryFont: Typeface? = null
            private set
        internal var titleFont: Typeface? = null
            private set
        internal var menu: MenuData? = null
            private set
        @ColorRes
        internal var itemColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        internal var summaryColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        internal var titleColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        internal var dividerColor: Int = R.color.hc_color_chats_text
            private set

        @ColorRes
        internal var backgroundColor: Int = R.color.hc_color_white
            private set

        @Dimension(unit = Dimension.SP)
        internal var summaryTextSize: Int = 14
            private set
        internal var isShowClose: Boolean = true
            private set

        fun setListener(listener: ItemListener) = apply {
            this.listener = listener
        }

        fun setBaseFont(font: Typeface?) = apply {
            this.baseFont = font
        }

        fun setDividerColor(
            @ColorRes color: Int
        ) = apply {
            this.dividerColor = color
        }

        fun setItemColor(
            @ColorRes color: Int
        ) = apply {
            this.itemColor = color
        }

        fun setSummaryColor(
            @ColorRes color: Int
        ) = apply {
            this.summaryColor = color
        }

        fun setTitleColor(
            @ColorRes color: Int
        ) = apply {
            this.titleColor = color
        }

        fun setBackgroundColor(
            @ColorRes backgroundColor: Int
        ) = apply {
            this.backgroundColor = backgroundColor
        }

        fun setSummaryFont(font: Typeface?) = apply {
            this.summaryFont = font
        }

        fun setTitleFont(font: Typeface?) = apply {
            this.titleFont = font
        }

        fun setMenu(menu: MenuData) = apply {
            this.menu = menu
        }

        fun build() = BottomMenu(this)
    }

    /**
     * Logs an error and shows nothing when no menu data was set; a null context is handled later
     * in showDialog.
     */
    fun show() {
        menu?.let(::showDialog) ?: Logger.error(
            "BottomMenu",
            "Can't show bottom menu, 'cause menu data is null"
        )
    }

    /**
     * Replaces every existing child of parent with the inflated menu, using parent's context;
     * closeAction runs on close or after an item click, so the caller decides how the menu goes
     * away.
     */
    fun showIn(parent: ViewGroup, closeAction: () -> Unit) = menu?.let { menu ->
        val context = parent.context
        val menuView = createView(context, menu, closeAction)

        parent.removeAllViews()
        parent.addView(menuView)
    } ?: Logger.error(
        "BottomMenu",
        "Can't show bottom menu, 'cause menu data is null"
    )

    private fun showDialog(menu: MenuData) {
        // Returns silently, with no log, when the menu was built with a null context.
        val context = context ?: return
        val dialog = ContentDialog(context, R.style.HcBottomSheetDialogTheme)
        val dismiss = { dialog.dismiss() }
        val menuView = createView(context, menu, dismiss)

        dialog.setContentView(menuView)
        // These callbacks keep the shared isShowing flag in step with this dialog's show and
        // dismiss.
        dialog.setOnShowListener(::onShow)
        dialog.setOnDismissListener(::onDismiss)
        dialog.display()

        // Pads the sheet's bottom by the system bar inset so items are not drawn under the bottom
        // system bars.
        ViewCompat.setOnApplyWindowInsetsListener(menuView, Companion::applyBottomInset)
    }

    private fun createView(context: Context, menu: MenuData, closeAction: () -> Unit): View {
        // Inflated with no parent, so the root's layout_* attributes are not applied; the view
        // gets its layout params from whoever adds it.
        val menuView = LayoutInflater.from(context).inflate(
            R.layout.layout_hc_menu_sheet_list,
            null
        )
        // The !! calls fail fast with a NullPointerException if the layout lacks any of these ids.
        val menuContainer = menuView.findViewById<HcOptRoundCardView>(R.id.menu_container)!!
        val menuList = menuView.findViewById<RecyclerView>(R.id.menu_list)!!
        val summaryText = menuView.findViewById<EmojiAppCompatTextView>(R.id.summary)!!
        val titleContainer = menuView.findViewById<Group>(R.id.title_container)!!
        val closeButton = menuView.findViewById<ImageButton>(R.id.action_close)!!
        val titleText = menuView.findViewById<EmojiAppCompatTextView>(R.id.title)!!
        val divider = menuView.findViewById<View>(R.id.divider)!!
        val backgroundContrastColor = ColorHelper.getContrastColor(
            color = context.getColorCompat(backgroundColor)
        )
        // Alpha 0x33 is 51 of 255, so the divider is the contrast color at about 20% opacity.
        val dividerLineColor = ColorUtils.setAlphaComponent(backgroundContrastColor, 0x33)

        // The title group is hidden for a null, empty or whitespace-only title, e.g. "  ".
        titleContainer.setVisibility(if (!menu.title.isNullOrBlank()) View.VISIBLE else View.GONE)
        closeButton.setVisibility(if (showClose) View.VISIBLE else View.GONE)
        closeButton.setColorFilter(
            PorterDuffColorFilter(
                backgroundContrastColor,
                PorterDuff.Mode.SRC_IN
            )
        )
        closeButton.setOnClickListener {
            onCloseClicked(closeAction, it)
        }

        divider.setBackgroundColor(dividerLineColor)

        titleText.text = menu.title
        // Left untouched when null, which with the constructor's fallback happens only if title,
        // summary and base fonts were all null.
        titleFont?.let { titleText.typeface = it }
        titleText.setTextColor(context.getColorCompat(titleColor))
        // A blank summary hides the view and skips all summary styling.
        if (menu.summary.isNullOrBlank()) {
            summaryText.setVisibility(View.GONE)
        } else {
            summaryText.setTypeface(summaryFont)
            summaryText.setTextColor(context.getColorCompat(summaryColor))
            // Sized in sp so it follows the user's font scale; the builder default is 14.
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, summaryTextSize.toFloat())
            // All four scheme colors come from dividerColor, so every themed part of the summary
            // shares that one color.
            summaryText.setThemedText(
                ColorScheme.Builder().apply {
                    setPrimaryColor(context.getColorCompat(dividerColor))
                    setSecondaryColor(context.getColorCompat(dividerColor))
                    setTertiaryColor(context.getColorCompat(dividerColor))
                    setAccentColor(context.getColorCompat(dividerColor))
                }.build(),
                menu.summary
            )
        }
        menuContainer.setCardBackgroundColor(context.getColorCompat(backgroundColor))
        // A 7 dp corner radius, converted to pixels for the card.
        menuContainer.setRadius(context.dpToPxValue(7).toFloat())
        menuContainer.setTopCorners()

        menuList.setHasFixedSize(true)
        menuList.layoutManager = LinearLayoutManager(context)
        // Each click reports onAction with the item's id and action, then onItemSelected, then
        // runs closeAction; with no listener the click only closes.
        menuList.adapter = ItemAdapter(dividerColor, itemColor, baseFont, object : ItemAdapter.ItemClickListener {
            override fun onItemClick(item: MenuItem2) {
                listener?.onAction(item.id, item.action)
                listener?.onItemSelected(item)
                closeAction()
            }
        }).apply {
            setItems(menu.items)
        }

        return menuView
    }

    /**
     * Menu contents, built only through its Builder; title and summary stay internal while items
     * are public.
     */
    class MenuData private constructor(
        internal val summary: String?,
        internal val title: String?,
        val items: List<MenuItem2>
    ) {
        private constructor(builder: Builder) : this(builder.summary, builder.title, builder.itemList)

        class Builder {
            internal var summary: String? = null
                private set
            internal var title: String? = null
                private set
            internal var itemList: MutableList<MenuItem2> = mutableListOf()
                private set
            internal var includeDefaults: Boolean = false
                private set
            internal var dismissOnSelect: Boolean = false
                private set
            internal var type: MenuType = MenuType.NONE
                private set

            fun setType(type: MenuType) = apply {
                this.type = type
            }

            fun setItems(list: List<MenuItem2>) = apply {
                // Clears the reused list, fills it, then keeps only the first item per action and
                // stores that as a new list. Example: actions A, B, A give A, B.
                this.itemList = itemList.apply {
                    itemList.clear()
                    itemList.addAll(list)
                }.distinctBy(MenuItem2::action).toMutableList()
            }

            fun setTitle(title: String?) = apply {
                this.title = title
            }

            fun setSummary(summary: String?) = apply {
                this.summary = summary
            }

            // An empty item list is filled from MenuItemFactory defaults for the chosen type;
            // items set earlier are kept as they are.
            fun build(): MenuData {
                if (itemList.isEmpty()) {
                    val defaultItems = MenuItemFactory.getDefaultItems(
                        type = type,
                        includeDisconnect = includeDefaults,
                        isAgent = dismissOnSelect
                    )
                    itemList.addAll(defaultItems)
                }

                return MenuData(this)
            }
        }

        companion object
    }

    companion object {
        /**
         * Shared by every BottomMenu: true from a dialog's show to its dismiss; showIn never
         * changes it.
         */
        var isShowing: Boolean = false
            private set

        // callbacks for dialog
        private fun onShow(di: DialogInterface) {
            isShowing = true
        }

        private fun onDismiss(di: DialogInterface) {
            isShowing = false
        }

        /**
         * Keeps the existing left, top and right padding and returns the insets unconsumed.
         */
        private fun applyBottomInset(view: View?, compat: WindowInsetsCompat): WindowInsetsCompat {
            view?.run {
                setPadding(paddingLeft, paddingTop, paddingRight, compat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            }

            return compat
        }

        // callbacks
        private fun onCloseClicked(closeAction: () -> Unit, view: View) {
            closeAction()
        }
    }
}

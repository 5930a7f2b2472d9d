/*
 * Turns a flat list of items into RecyclerView rows for a category screen, where runs of
 * in-section items stay hidden until their section footer is tapped. setItems clears the rows, and
 * buildRows copies the out-of-section items into rows while storing each run of in-section items
 * in sectionRows under the first item's id, marked collapsed with -1 in sectionPositions. A footer
 * tap goes through innerListener, which inserts or removes the stored run and then sends a
 * SectionRow payload so the footer label is refreshed. The offset and divider callbacks read the
 * same rows list to space and separate the cards.
 */
package com.synevik.library

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

// Row types: 0 - category header, 1 - section header, 2 - article, 3 - section footer
internal class CategoryListAdapter(
    private val context: Context,
    private val showBottomSpacing: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: OnArticleClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemOffsets.DecoratorListener,
    DividerItemDecoration.ItemVisibility {

    /**
     * Section headers and articles with a rounded top get the section margin above them; any other
     * row, or a position outside rows, gets 0.
     */
    override fun getTopOffset(position: Int): Int {
        val item = rows.getOrNull(position) ?: return 0
        return when {
            item.type == 1 -> sectionMargin
            item.type == 2 && item.isRoundedTop -> sectionMargin
            else -> 0
        }
    }

    /**
     * The first matching case wins: a footer gets the section margin even when it is the last row,
     * otherwise the last row gets 14dp when showBottomSpacing is set, and every other row,
     * including an out-of-range position, gets 1dp.
     */
    override fun getBottomOffset(position: Int): Int {
        val item = rows.getOrNull(position)
        return when {
            item != null && item.type == 3 -> sectionMargin
            showBottomSpacing && position == itemCount - 1 -> context.dpToPxValue(14)
            else -> context.dpToPxValue(1)
        }
    }

    /**
     * Dividers are drawn only after section headers and after articles whose bottom is not
     * rounded; category headers, footers and out-of-range positions get none.
     */
    override fun shouldDrawDivider(position: Int): Boolean {
        val item = rows.getOrNull(position) ?: return false
        return when {
            item.type == 1 -> true
            item.type == 2 && !item.isRoundedBottom -> true
            else -> false
        }
    }

    interface OnArticleClickListener {
        fun onArticleClick(item: ChatListItem)
    }

    /**
     * Callback used by footers; position is the footer's adapter position at click time, which
     * decides where hidden rows are inserted.
     */
    interface OnItemRowListener {
        fun onRowClick(position: Int, item: ChatListItem)
    }

    class ArticleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ArticleItemBinding.bind(itemView)

        /**
         * The corner shape is set twice, first by setNoCorners or setTopCorners from isRoundedTop
         * alone, then by setCorners with both the top and bottom flags, so the later call also
         * carries the bottom rounding.
         */
        fun bind(
            item: ChatListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnArticleClickListener,
        ) = with(binding) {
            articleTitle.text = item.title
            articleTitle.setTextColor(theme.titleAccentColor)
            articleDescription.text = item.description
            articleDescription.isVisible = !item.description.isNullOrBlank()
            articleDescription.setTextColor(theme.descriptionColor)

            when {
                !item.isRoundedTop -> card.setNoCorners()
                else -> card.setTopCorners()
            }

            card.setCardBackgroundColor(theme.backgroundColor)
            applyMargins(card, item)
            card.setCorners(
                topLeft = item.isRoundedTop,
                topRight = item.isRoundedTop,
                bottomLeft = item.isRoundedBottom,
                bottomRight = item.isRoundedBottom
            )
            // The click hands the bound item to the outer listener, so a recycled holder reports
            // the item from its latest bind.
            root.setOnClickListener {listener.onArticleClick(item)}
        }

        /**
         * Side margins always apply, while vertical ones follow the rounding: with m as the
         * category margin, an article rounded only on top gets (m, m, m, 0) and one rounded on
         * neither side gets (m, 0, m, 0).
         */
        private fun applyMargins(card: HcOptRoundCardView, item: ChatListItem) {
            val sideMargin = card.context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

            val topMargin = if (item.isRoundedTop) sideMargin else 0
            val bottomMargin = if (item.isRoundedBottom) sideMargin else 0

            // The layout params are changed in place, so the card must sit in a parent whose
            // params are MarginLayoutParams; otherwise the cast throws.
            val params = card.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                sideMargin,
                topMargin,
                sideMargin,
                bottomMargin
            )
        }
    }

    class CategoryHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ItemCategoryBinding.bind(itemView)

        fun bind(
            item: ChatListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
        ) = with(binding) {
            categoryTitle.text = item.title
            categoryTitle.setTextColor((theme.titleColor))

            val description = item.description
            categoryDescription.text = description
            categoryDescription.isVisible = !description.isNullOrBlank()
            categoryDescription.setTextColor(theme.descriptionColor)
        }
    }

    class SectionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = SectionHeaderBinding.bind(itemView)

        fun bind(
            item: ChatListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: OnArticleClickListener,
        ) = with(binding) {
            sectionTitle.text = item.title
            sectionTitle.setTextColor(theme.titleColor)
            // SRC_IN tints the accent bar's existing background shape with the accent color while
            // keeping the shape's outline.
            accentBar.background.colorFilter = PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)
            card.setCardBackgroundColor(theme.backgroundColor)
            card.setTopCorners()
        }
    }

    class SectionFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = SectionFooterBinding.bind(itemView)

        /**
         * Shows the hide label while the section is expanded and the quantity string for rowCount
         * while collapsed, so rowCount 5 shows the count text for 5.
         */
        fun bind(
            item: ChatListItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            isExpanded: Boolean,
            innerListener: OnItemRowListener,
        ) = with(binding) {
            card.setCardBackgroundColor(theme.backgroundColor)
            card.setBottomCorners()
            seeAllText.setTextColor(theme.descriptionColor)

            if (isExpanded) setHideLabel()
            else setArticleCount(item.rowCount)

            // adapterPosition is read at click time rather than at bind, so it stays correct after
            // rows above the footer were inserted or removed.
            root.setOnClickListener { innerListener.onRowClick(adapterPosition, item) }
        }

        fun setArticleCount(count: Int) {
            val ctx = binding.root.context
            binding.seeAllText.text = ctx.resources.getQuantityString(
                R.plurals.hckb_see_all_articles_count,
                count,
                count
            )
        }

        fun setHideLabel() {
            val ctx = binding.root.context
            binding.seeAllText.text = ctx.getString(R.string.hckb_hide_articles)
        }
    }

    /**
     * Margin used by the offset callbacks; it is the same dimension the article holder uses for
     * its card margins.
     */
    private val sectionMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    /**
     * Rows currently shown; collapsed section items are absent here and live in sectionRows until
     * expanded.
     */
    private val rows = mutableListOf<ChatListItem>()

    /**
     * Hidden item runs keyed by the id of each run's first item; setItems clears only rows, so
     * entries from earlier data stay until the same id overwrites them.
     */
    private val sectionRows = mutableMapOf<Int, List<ChatListItem>>()

    /**
     * Expansion state per section id: -1 means collapsed and a non-negative value is the footer
     * position recorded at expansion; ids missing from the map count as collapsed.
     */
    private val sectionPositions = mutableMapOf<Int, Int>()

    /**
     * One shared listener handed to every footer; it changes rows and sectionPositions.
     */
    private val innerListener = createInnerListener()

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].type

    /**
     * View type 2 and any unknown type fall through to the article layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 ->
                CategoryHeaderHolder(inflater.inflate(R.layout.item_hckb_category_header, parent, false))
            1 ->
                SectionHeaderHolder(inflater.inflate(R.layout.item_hckb_category_section_header, parent, false))
            3 ->
                SectionFooterHolder(inflater.inflate(R.layout.item_hckb_category_section_footer, parent, false))
            else ->
                ArticleHolder(inflater.inflate(R.layout.item_hckb_article, parent, false))
        }
    }

    /**
     * Footers look up their expansion state by their own item id, so a footer item must carry the
     * id its section run is stored under.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position]
        when (holder) {
            is CategoryHeaderHolder -> holder.bind(item, theme)
            is SectionHeaderHolder -> holder.bind(item, theme, listener)
            is SectionFooterHolder -> holder.bind(item, theme, isSectionExpanded(item.id), innerListener)
            is ArticleHolder -> holder.bind(item, theme, listener)
        }
    }

    /**
     * The base implementation of this overload already performs the full bind, so afterwards only
     * a footer's label is reset from the SectionRow payload; other payloads and holders stay as
     * bound.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            return
        }

        if (holder is SectionFooterHolder) {
            val payload = payloads.firstOrNull { it is SectionRow } as? SectionRow
            payload ?: return
            val isExpanded = isSectionExpanded(payload.sectionId)
            if (isExpanded) {
                holder.setHideLabel()
            } else {
                holder.setArticleCount(payload.rowCount)
            }
        }
    }

    /**
     * Inserts the stored run at the footer's old position, pushing the footer down by the run
     * length: for a footer at 4 and a run of 3 rows, rows 4 to 6 are inserted and the footer, now
     * at 7, is refreshed with the payload.
     */
    private fun insertSectionRows(
        position: Int,
        sectionId: Int,
        change: SectionRow,
    ) {
        val sectionRows = sectionRows[sectionId] ?: return
        rows.addAll(position, sectionRows)
        val sectionSize = sectionRows.size
        notifyItemRangeInserted(position, sectionSize)
        notifyItemChanged(position + sectionSize, change)
    }

    /**
     * Finds where the run starts, drops every in-section row with this id and reports a removal of
     * the stored run's size from that index; the footer then slides up to that index, which is why
     * the change notification targets it.
     */
    private fun removeSectionRows(
        sectionId: Int,
        change: SectionRow,
    ) {
        val sectionRows = sectionRows[sectionId] ?: return
        val expandedSectionIndex = rows.indexOfFirst { it.id == sectionId && it.isInSection }
        // A negative index means no such rows are shown, so nothing is removed or notified.
        if (expandedSectionIndex < 0) return
        rows.removeAll { it.id == sectionId && it.isInSection }
        notifyItemRangeRemoved(
            expandedSectionIndex,
            sectionRows.size,
        )
        notifyItemChanged(expandedSectionIndex, change)
    }

    /**
     * The map entry is written after the notify calls; RecyclerView rebinds the footer on its next
     * layout pass, by which time isSectionExpanded reads the new state.
     */
    private fun createInnerListener() =
        object : OnItemRowListener {
            override fun onRowClick(position: Int, item: ChatListItem) {
                val isExpanded = isSectionExpanded(item.id)
                val change = SectionRow(item.id, item.rowCount)
                if (isExpanded) {
                    removeSectionRows(item.id, change)
                    sectionPositions[item.id] = -1
                } else {
                    insertSectionRows(position, item.id, change)
                    sectionPositions[item.id] = position
                }
            }
        }

    private fun isSectionExpanded(sectionId: Int): Boolean {
        val expandedSectionIndex = sectionPositions[sectionId] ?: -1
        return expandedSectionIndex >= 0
    }

    /**
     * Payload for footer change notifications, naming the section and the count shown while it is
     * collapsed.
     */
    class SectionRow(val sectionId: Int, val rowCount: Int)

    fun setItems(data: List<ChatListItem>) {
        rows.clear()
        buildRows(data)
    }

    /**
     * Walks items once; a run opens at an in-section item and is closed by the next out-of-section
     * item, which is then added as a row. For [A, s1, s2, B] with s1 and s2 in a section, rows
     * become [A, B] and sectionRows[s1.id] holds [s1, s2].
     */
    private fun buildRows(items: List<ChatListItem>) {
        var isSectionBuilding = false
        var sectionId = -1

        var tempSectionList = mutableListOf<ChatListItem>()

        for (item in items) {
            if (!item.isInSection) {
                if (isSectionBuilding) {
                    isSectionBuilding = false
                    sectionRows[sectionId] = tempSectionList
                    sectionPositions[sectionId] = -1
                    sectionId = -1
                }
                rows.add(item)
            } else {
                if (!isSectionBuilding) {
                    isSectionBuilding = true
                    tempSectionList = mutableListOf()
                    sectionId = item.id
                }

                tempSectionList.add(item)
            }
        }

        // A full refresh follows because the rows were rebuilt without per-item notifications.
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first section-header row with this sectionId, or -1 when none is
     * shown.
     */
    fun findHeaderIndex(sectionId: Int): Int =
        rows.indexOfFirst {
            it.type == 1 &&
                it.sectionId == sectionId
        }


}

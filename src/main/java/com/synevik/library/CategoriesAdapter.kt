package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

/**
 * The knowledge-base search results: one card per article found.
 */
class CategoriesAdapter(
    private val context: Context,
    private val listener: Listener,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val isWidgetMode: Boolean,
) : RecyclerView.Adapter<KbCardHolder>(), ItemOffsets.DecoratorListener {

    interface Listener {
        fun onItemClick(item: Article)
    }

    private val items = mutableListOf<Article>()
    private val margin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    fun setItems(items: List<Article>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = KbCardHolder.create(parent)

    override fun onBindViewHolder(holder: KbCardHolder, position: Int) {
        val article = items[position]
        holder.bind(article.title, article.description, theme) { listener.onItemClick(article) }
    }

    override fun getTopOffset(position: Int) = if (position == 0) margin else margin / 2

    override fun getBottomOffset(position: Int) = if (position == itemCount - 1) margin else 0
}

/**
 * The knowledge-base home list: one card per category (or article) the server gives.
 */
class CategoryItemsAdapter(
    private val context: Context,
    private val listener: Listener,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val isWidgetMode: Boolean,
) : RecyclerView.Adapter<KbCardHolder>(), ItemOffsets.DecoratorListener {

    interface Listener {
        fun onItemClick(item: KbListItem)
    }

    private val items = mutableListOf<KbListItem>()
    private val margin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    fun setItems(items: List<KbListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = KbCardHolder.create(parent)

    override fun onBindViewHolder(holder: KbCardHolder, position: Int) {
        val item = items[position]
        val (title, description) = when (item) {
            is KbListItem.KbListItemCategory -> item.category.title to item.category.description
            is KbListItem.KbListItemArticle -> item.article.title to item.article.description
            is KbListItem.KbListItemSearchResult -> "" to null
        }
        holder.bind(title, description, theme) { listener.onItemClick(item) }
    }

    override fun getTopOffset(position: Int) = if (position == 0) margin else margin / 2

    override fun getBottomOffset(position: Int) = if (position == itemCount - 1) margin else 0
}

/** A rounded card with a title and an optional description. */
class KbCardHolder private constructor(
    private val binding: ArticleItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(title: String, description: String?, theme: HCTheme.CardTitleDescriptionTheme, onClick: () -> Unit) =
        with(binding) {
            articleTitle.text = title
            articleTitle.setTextColor(theme.titleColor)
            articleDescription.text = description
            articleDescription.isVisible = !description.isNullOrBlank()
            articleDescription.setTextColor(theme.descriptionColor)
            card.setCardBackgroundColor(theme.backgroundColor)
            card.radius = 8 * root.resources.displayMetrics.density
            (card.layoutParams as ViewGroup.MarginLayoutParams).apply {
                val side = root.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
                setMargins(side, 0, side, 0)
            }
            root.setOnClickListener { onClick() }
        }

    companion object {
        fun create(parent: ViewGroup) =
            KbCardHolder(ArticleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}

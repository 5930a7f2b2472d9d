package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

/** A list of title-and-description cards; the two knowledge-base lists differ only in their item type. */
abstract class KbCardsAdapter<T>(
    context: Context,
    private val theme: HCTheme.CardTitleDescriptionTheme,
) : RecyclerView.Adapter<KbCardHolder>(), ItemOffsets.DecoratorListener {

    private val items = mutableListOf<T>()
    private val margin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    /** The card's title and description for an item. */
    protected abstract fun cardOf(item: T): Pair<String, String?>

    protected abstract fun onItemClick(item: T)

    fun setItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = KbCardHolder.create(parent)

    override fun onBindViewHolder(holder: KbCardHolder, position: Int) {
        val item = items[position]
        val (title, description) = cardOf(item)
        holder.bind(title, description, theme) { onItemClick(item) }
    }

    override fun getTopOffset(position: Int) = if (position == 0) margin else margin / 2

    override fun getBottomOffset(position: Int) = if (position == itemCount - 1) margin else 0
}

/**
 * The knowledge-base search results: one card per article found.
 */
class CategoriesAdapter(
    context: Context,
    private val listener: Listener,
    theme: HCTheme.CardTitleDescriptionTheme,
    private val isWidgetMode: Boolean,
) : KbCardsAdapter<Article>(context, theme) {

    interface Listener {
        fun onItemClick(item: Article)
    }

    override fun cardOf(item: Article) = item.title to item.description

    override fun onItemClick(item: Article) = listener.onItemClick(item)
}

/**
 * The knowledge-base home list: one card per category (or article) the server gives.
 */
class CategoryItemsAdapter(
    context: Context,
    private val listener: Listener,
    theme: HCTheme.CardTitleDescriptionTheme,
    private val isWidgetMode: Boolean,
) : KbCardsAdapter<KbListItem>(context, theme) {

    interface Listener {
        fun onItemClick(item: KbListItem)
    }

    override fun cardOf(item: KbListItem) = when (item) {
        is KbListItem.KbListItemCategory -> item.category.title to item.category.description
        is KbListItem.KbListItemArticle -> item.article.title to item.article.description
        is KbListItem.KbListItemSearchResult -> "" to null
    }

    override fun onItemClick(item: KbListItem) = listener.onItemClick(item)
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

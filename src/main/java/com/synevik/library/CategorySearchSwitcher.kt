/*
 * Switches one RecyclerView between a search list and a category list by swapping both the adapter
 * and the item decorations. Two Decoration objects are built once at construction and reused.
 * applyDecoration takes off what the previous one added before adding the new one, and the current
 * one is tracked so the next switch knows what to remove.
 */
package com.synevik.library

import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme.CardTitleDescriptionTheme

class CategorySearchSwitcher(
    private val recycler: RecyclerView,
    private val theme: CardTitleDescriptionTheme,
    private val searchAdapter: CategoriesAdapter,
    private val categoryItemsAdapter: CategoryItemsAdapter
) {

    /**
     * Pairs an ItemOffsets decorator, which uses the given adapter as its listener, with an
     * optional extra decoration that is added only for the categories list.
     */
    class Decoration(
        private val recycler: RecyclerView,
        private val theme: CardTitleDescriptionTheme,
        private val decoratorListener: ItemOffsets.DecoratorListener,
        val isCategories: Boolean
    ) {
        var itemDecoration: RecyclerView.ItemDecoration? = null
        val decorator: ItemOffsets

        init {
            // Results are not used; the extra item decoration stays unset
            ColorHelper.getOnColor(theme.backgroundColor)
            recycler.context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

            decorator = ItemOffsets(decoratorListener, true, true)
        }
    }

    private var currentDecoration: Decoration? = null

    private val categoriesDecoration = createCategoriesDecoration()
    private val searchDecoration = createSearchDecoration()

    private fun applyDecoration(decoration: Decoration) {
        recycler.apply {
            // This is null on the first switch, so nothing is removed then. Removing first keeps
            // offsets from stacking when the same Decoration is applied again.
            currentDecoration?.let {
                removeItemDecoration(it.decorator)
                it.itemDecoration?.let(this::removeItemDecoration)
            }

            addItemDecoration(decoration.decorator)
            // The extra decoration is removed for any Decoration but added back only for
            // categories.
            if (decoration.isCategories) {
                decoration.itemDecoration?.let(this::addItemDecoration)
            }

            currentDecoration = decoration
        }
    }

    private fun createSearchDecoration(): Decoration {
        return Decoration(
            recycler,
            theme,
            searchAdapter,
            false
        )
    }

    fun showSearch() {
        applyDecoration(searchDecoration)
        recycler.adapter = searchAdapter
    }

    fun showCategories() {
        applyDecoration(categoriesDecoration)
        recycler.adapter = categoryItemsAdapter
    }

    private fun createCategoriesDecoration(): Decoration {
        return Decoration(
            recycler,
            theme,
            categoryItemsAdapter,
            true
        )
    }
}

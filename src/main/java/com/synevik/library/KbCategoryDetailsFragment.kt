package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One knowledge-base category (or one of its sections): its title, its sections with their first
 * three articles and a "see all" row, then its own articles. A tapped article opens through the
 * listener.
 */
internal class KbCategoryDetailsFragment : BaseFragment(), CategoryListAdapter.OnArticleClickListener {

    interface Listener : ToolbarCallback {
        fun onSubcategorySelected(item: Collection2)
        fun onArticleSelected(articleId: Int)
    }

    companion object {
        fun newInstance(categoryId: Int, subCategoryId: Int, title: String?) =
            KbCategoryDetailsFragment().apply {
                arguments = bundleOf(
                    "category_id" to categoryId,
                    "subcategory_id" to subCategoryId,
                    "title" to title,
                )
            }
    }

    private val viewModel: HomeViewModel by viewModel()

    private var listener: Listener? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CategoryListAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ((parentFragment ?: context) as? Listener)?.let { listener = it }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also { recyclerView = it }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
        adapter = null
    }

    override fun onPreInit() {
        viewModel.categoryItems.observe(viewLifecycleOwner) { adapter?.setItems(it) }
    }

    override fun initViews() {
        val context = requireContext()
        val theme = viewModel.style.theme.createCardTitleDescriptionTheme(context)
        adapter = CategoryListAdapter(context, true, theme, this)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@KbCategoryDetailsFragment.adapter
            addItemDecoration(ItemOffsets(this@KbCategoryDetailsFragment.adapter!!, true, true))
        }
        arguments?.getString("title")?.let { listener?.onArticleTitleChanged(it) }
    }

    override fun bindData() {
        val args = arguments ?: return
        viewModel.loadCategory(args.getInt("category_id", -1), args.getInt("subcategory_id", -1))
    }

    override fun onArticleClick(item: ChatListItem) {
        if (item.type == 2) listener?.onArticleSelected(item.articleId)
    }
}

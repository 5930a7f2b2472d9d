/*
 * Shows knowledge-base categories with a search field above them, both drawn in one RecyclerView
 * whose CategorySearchSwitcher swaps between the search-result adapter and the category adapter.
 * onViewCreated asks the view model to load data, and the observers set in onPreInit push each new
 * list into renderItems or showSearchResults. A non-blank query starts a view-model search, while
 * a blank query or the clear icon returns to the categories. Clicks go to a KbCategoriesListener
 * taken from the host activity or parent fragment. The binding and switcher exist only between
 * onCreateView and onDestroyView.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class KbCategoriesListFragment : BaseFragment() {

  companion object {
    fun newInstance() = KbCategoriesListFragment()
  }

  /**
   * onSearchResultSelected has an empty default, so implementers must override only the other two;
   * onSlideOffset and onArticleTitleChanged, used below, come from ToolbarCallback.
   */
  interface KbCategoriesListener : ToolbarCallback {
    fun onSearchResultSelected(id: Int) {}
    fun onCategorySelected(item: HelpCollection)
    fun onArticleSelected(articleId: Int)
  }

  private val viewModel: HomeViewModel by viewModel()

  /**
   * Null outside the view lifecycle, so getBinding throws if called before onCreateView or after
   * onDestroyView.
   */
  private var binding: FragmentKbCategoriesBinding? = null
  private var listener: KbCategoriesListener? = null

  /**
   * Both adapters are built once per fragment, on first use, and outlive view recreation; building
   * them needs an attached context.
   */
  private val searchAdapter by lazy { createSearchAdapter() }
  private val categoriesAdapter by lazy { createCategoriesAdapter() }

  private var switcher: CategorySearchSwitcher? = null

  /**
   * Built on first use for each view, which needs the binding to be set and the fragment to be
   * attached; onDestroyView drops it with the view.
   */
  private val resultsAdapter: CategorySearchSwitcher
    get() = switcher ?: CategorySearchSwitcher(
      recycler = getBinding().recyclerView,
      theme = viewModel.style.theme.createCardTitleDescriptionTheme(requireContext()),
      searchAdapter = searchAdapter,
      categoryItemsAdapter = categoriesAdapter,
    ).also { switcher = it }

  private fun getBinding() = binding!!

  /**
   * Goes back to the category list and hides the placeholder; the keyboard is hidden only while a
   * context is attached.
   */
  private fun clearAndHideKeyboard() {
    resultsAdapter.showCategories()
    getBinding().placeholderView.hide()
    context?.let { activity -> activity.hideKeyboard() }
  }

  private fun createSearchAdapter() = CategoriesAdapter(
    context = requireContext(),
    listener = object : CategoriesAdapter.Listener {
      override fun onItemClick(item: Article) {
        listener?.onArticleSelected(item.id)
      }
    },
    theme = viewModel.style.theme.createCardTitleDescriptionTheme(requireContext()),
    isWidgetMode = viewModel.isWidgetMode,
  )

  private fun createCategoriesAdapter() = CategoryItemsAdapter(
    context = requireContext(),
    listener = object : CategoryItemsAdapter.Listener {
      override fun onItemClick(item: KbListItem) = handleListItem(item)
    },
    theme = viewModel.style.theme.createCardTitleDescriptionTheme(requireContext()),
    isWidgetMode = viewModel.isWidgetMode,
  )

  /**
   * Returning false leaves the touch unconsumed, so the list still scrolls after the keyboard is
   * hidden.
   */
  private fun hideKeyboardOnTouch(v: View, event: MotionEvent): Boolean {
    requireContext().hideKeyboard()
    return false
  }

  /**
   * Consumes only the Done action; any other action returns false and gets the default handling.
   */
  private fun hideKeyboardOnDone(context: Context, v: View, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      context.hideKeyboard()
      return true
    }
    return false
  }

  private fun showSearchResults(items: List<Article>) {
    getBinding().placeholderView.setPlaceholderShown(false)
    searchAdapter.setItems(items)
    resultsAdapter.showSearch()
  }

  /**
   * An empty list shows the no-articles placeholder but is still passed to the adapter, so stale
   * items are cleared before switching back to categories.
   */
  private fun renderItems(items: List<KbListItem>) {
    val b = getBinding()

    if (items.isEmpty()) {
      b.placeholderView.showTitleRes(
        title = R.string.hckb_no_articles_title,
        subtitle = R.string.hckb_no_articles_subtitle,
        titleIcon = R.drawable.ic_drive_file,
      )
    } else {
      b.placeholderView.hide()
    }

    categoriesAdapter.setItems(items)
    resultsAdapter.showCategories()
  }

  /**
   * Each of the three item kinds maps to one listener call, and any other kind is ignored;
   * keyboard and focus are dropped first.
   */
  private fun handleListItem(listItem: KbListItem) {
    context?.hideKeyboard()
    getBinding().searchFieldView.clearFocus()

    when {
      listItem is KbListItem.KbListItemCategory -> listener?.onCategorySelected(listItem.category)
      listItem is KbListItem.KbListItemArticle -> listener?.onArticleSelected(listItem.article.id)
      listItem is KbListItem.KbListItemSearchResult -> listener?.onSearchResultSelected(listItem.id)
    }
  }

  /**
   * The parent fragment is checked after the activity, so it wins when both implement the
   * listener.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is KbCategoriesListener) {
      listener = context
    }
    parentFragment.let { fragment ->
      if (fragment is KbCategoriesListener) {
        listener = fragment
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ) = FragmentKbCategoriesBinding.inflate(inflater, container, false).also { b ->
    binding = b
  }.root

  /**
   * The switcher holds the old RecyclerView, so it is dropped with the binding and rebuilt for the
   * next view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
    switcher = null
  }

  /**
   * Clearing the listener makes later clicks and scroll callbacks do nothing.
   */
  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  /**
   * Reloads on every view creation; results arrive through the observers registered in onPreInit.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel.loadData()
  }

  override fun initViews(): Unit = with(getBinding()) {
    val context = requireContext()

    recyclerView.apply {
      layoutManager = LinearLayoutManager(context)
      setHasFixedSize(true)
      setOnTouchListener(this@KbCategoriesListFragment::hideKeyboardOnTouch)
      addProgressListener { listener?.onSlideOffset(it) }
    }

    // The placeholder stays shown until the first categories or search results arrive.
    placeholderView.setPlaceholderShown(true)

    searchFieldView.apply {
      setIconLeft(R.drawable.ic_hc_search)
      // Blank text, such as whitespace only, counts as cleared and returns to the categories
      // instead of searching.
      afterTextChangedListener = { query ->
        if (query.isNotBlank()) {
          viewModel.search(query)
          placeholderView.hideContent(hide = true)
        } else {
          clearAndHideKeyboard()
        }
      }
      editorActionListener = TextView.OnEditorActionListener { textView, actionId, event ->
        hideKeyboardOnDone(context, textView, actionId, event)
      }
      onInputClickListener = { }
      onFocusChangedListener = { }
      onClearIconClick = this@KbCategoriesListFragment::clearAndHideKeyboard
      attachToRecyclerView(recyclerView)
    }

    listener?.onArticleTitleChanged(getString(R.string.hckb_categories_title))
  }

  /**
   * Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and are
   * registered again for the next view.
   */
  override fun onPreInit() = with(viewModel) {
    searchResults.observe(viewLifecycleOwner, ::showSearchResults)
    items.observe(viewLifecycleOwner, ::renderItems)
  }

  override fun bindData(): Unit = with(viewModel.style.theme) {
    val context = requireContext()
    val textColor = ColorHelper.getOnColor(context.getColorCompat(messageArea.backgroundColor))
    val iconColor = ColorHelper.getContrastColor(context.getColorCompat(messageArea.backgroundColor))
    val backgroundColor = context.getColorCompat(chatArea.backgroundColor)
    // With a custom main color the input is white; otherwise it uses the toolbar background, or
    // white when the theme sets none.
    val inputBackgroundColor = if (usesCustomMainColor()) {
      Color.WHITE
    } else {
      toolbarArea.backgroundColor?.let(context::getColorCompat) ?: Color.WHITE
    }

    getBinding().apply {
      contentContainer.setBackgroundColor(backgroundColor)

      placeholderView.apply {
        setProgressColor(context.getColorCompat(chatArea.progressViewsColor))
        setIconColor(context.getColorCompat(chatArea.progressViewsColor))
        setPlaceholderColor(textColor)
      }

      searchFieldView.apply {
        setIconTint(iconColor)
        setIconClearTint(iconColor)
        setTextColor(textColor)
        // The hint uses the text color at 60 percent alpha, so it reads as lighter than typed
        // text.
        setHintColor(ColorHelper.withAlpha(textColor, @Suppress("MagicNumber") 0.6f))
        setInputBackgroundColor(inputBackgroundColor)
      }
    }
  }
}

/*
 * Hosts a knowledge base in one child fragment container. It opens either the categories list or
 * an article preview, chosen by the "type" argument, then stacks category details and article
 * fragments on top as child callbacks report selections. Toolbar titles are remembered under the
 * tag of the child fragment that set them, so after a pop the title of the new top fragment comes
 * back; the map is emptied once the back stack is empty. Close taps go to the attached Listener
 * and home taps to the activity's back handling.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class KnowledgeBaseContainerFragment : BaseFragment(),
    ArticleFragment.ArticleListener,
    KbCategoriesListFragment.KbCategoriesListener,
    KbCategoryDetailsFragment.Listener {

    interface Listener : BaseFragment.OnActionListener

    companion object {

        /**
         * Only "type" is set, so showInitialScreen opens the categories list; with no
         * "article_name" argument the toolbar title starts empty.
         */
        fun newInstance(): KnowledgeBaseContainerFragment {
            return KnowledgeBaseContainerFragment().apply {
                val args = bundleOf("type" to "TYPE_CATEGORIES")
                arguments = args
            }
        }
    }

    private val viewModel: KbViewModel by viewModel()

    // Toolbar titles keyed by the tag of the child fragment that set them
    private val titles: MutableMap<String, String> = mutableMapOf()
    private var listener: Listener? = null

    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: KbContainerBinding? = null
    private val requireBinding: KbContainerBinding
        get() = binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked second, so when both it and the context implement
        // Listener, the parent fragment wins.
        if (context is Listener) listener = context
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        binding = KbContainerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBackPressEnabled(true)
    }

    override fun initViews() {

        showInitialScreen()

        with(requireBinding) {
            with(hcBrandingView) {
                // Branding shows only when chat is enabled; onSlideOffset may hide it again while
                // sliding.
                isVisible = viewModel.isChatEnabled()
                setOnClickListener {
                    // Taps open the link only at full opacity, so a faded view ignores them.
                    if (it.alpha == 1f) {
                        it.context.openPoweredByLink()
                    }
                }
            }
        }
    }

    override fun bindData() {
        val context = requireContext()
        val theme = viewModel.options.theme
        val backgroundColor = context.getColorCompat(theme.chatArea.backgroundColor)

        with(requireBinding) {
            background.setBackgroundColor(backgroundColor)

            with(toolbar) {
                applyTheme(viewModel.options.theme)
                setCloseButtonListener { listener?.onAction() }
                setHomeButtonListener { activity?.onBackPressed() }
                setTitle(arguments?.get("article_name") as? String ?: "")
                // The first screen is the root, so there is nothing to go back to yet.
                setHomeButtonVisible(false)
            }

            with(hcBrandingView) {
                this.theme = theme
            }
        }
    }

    private fun showInitialScreen() {
        // A missing type falls back to the categories list; a type matching neither branch shows
        // nothing. A preview with no "article_id" gets -1.
        when (arguments?.get("type") as? String ?: "TYPE_CATEGORIES") {
            "TYPE_CATEGORIES" -> showCategoriesScreen()
            "TYPE_PREVIEW" -> showArticlePreview(
                articleId = arguments?.get("article_id") as? Int ?: -1
            )
        }
    }

    private fun showCategoriesScreen() {
        childFragmentManager.addFragmentWithAnimation(
            containerId = R.id.fragment_container,
            fragment = KbCategoriesListFragment.newInstance(),
            tag = "HcKbCategoriesFragment",
        )
        postBackPressUpdate()
    }

    private fun refreshArticle() {
        val fragment = childFragmentManager.findTypedFragmentByTag<ArticleFragment>(
            "HcKbArticleFragment"
        )
        // Does nothing when no article fragment is found under that tag.
        fragment?.showOptionsPicker()
    }

    private fun showCategoryDetails(categoryId: Int, subCategoryId: Int, title: String?) {
        with(childFragmentManager) {
            addFragmentWithAnimation(
                containerId = R.id.fragment_container,
                fragment = KbCategoryDetailsFragment.newInstance(categoryId, subCategoryId, title),
                tag = "HcKbCategoryDetailsFragment",
                enterAnim = R.anim.anim_hc_enter_from_right,
                exitAnim = R.anim.anim_hc_exit_to_right,
            )
            postBackPressUpdate()
        }
    }

    private fun showArticlePreview(articleId: Int) {
        with(childFragmentManager) {
            addFragmentWithAnimation(
                containerId = R.id.fragment_container,
                fragment = ArticleFragment.newInstance(articleId),
                tag = "HcKbArticleFragment",
                enterAnim = R.anim.anim_hc_enter_from_right,
                exitAnim = R.anim.anim_hc_exit_to_right,
            )
            postBackPressUpdate()
        }
    }

    private fun restoreTitle() {
        with(requireBinding.toolbar) {
            // Reads the tag of the fragment now on top; a tag with no stored title gives an empty
            // title.
            setTitle(titles[childFragmentManager.getLastFragmentTagOrEmpty()].orEmpty())
        }
    }

    override fun onSlideOffset(offset: Float) {
        if (viewModel.isChatEnabled()) {
            // Example: offset 0.96 shows the branding, 0.95 hides it.
            requireBinding.hcBrandingView.isVisible = offset > 0.95f
        }
    }

    override fun onArticleSelected(articleId: Int) {
        showArticlePreview(articleId)
    }

    override fun onCategorySelected(item: HelpCollection) {
        // A category opens with -1 as subcategory id and its own title; a subcategory opens with
        // null title.
        showCategoryDetails(item.id, -1, item.title)
    }

    override fun onSubcategorySelected(item: Collection2) {
        showCategoryDetails(item.categoryId, item.id, null)
    }

    override fun onArticleTitleChanged(title: String) {
        with(requireBinding.toolbar) {
            setTitle(title)
            setHomeButtonVisible(hasBackStack())
        }

        // Stored under the current top tag so restoreTitle can bring it back after a later pop.
        titles[childFragmentManager.getLastFragmentTagOrEmpty()] = title
    }

    override fun onImageClick(articleUrl: String) {
        with(requireBinding.toolbar) {
            setMoreButtonVisible(true)
            setMoreButtonEnabled(true)
            // Once an image is clicked, the more button reopens the article's options picker.
            setMoreButtonListener { refreshArticle() }
        }
    }

    override fun onBackStackEmpty() {
        titles.clear()
    }

    override fun popBackStack() {
        // The pop must happen first so restoreTitle reads the tag of the new top fragment; the
        // more button is hidden after every pop.
        super.popBackStack()
        restoreTitle()
        with(requireBinding.toolbar) {
            setHomeButtonVisible(hasBackStack())
            setMoreButtonVisible(false)
        }
    }
}

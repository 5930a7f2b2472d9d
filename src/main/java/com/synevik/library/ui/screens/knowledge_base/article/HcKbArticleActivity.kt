/*
 * Hosts knowledge-base screens in one fragment container, starting from the article whose id the
 * launching intent carries. createIntent packs the article id and a close-button flag as extras.
 * onCreate inflates the layout, sets up the toolbar, shows that article and applies theme colours
 * taken from the lazily resolved view model. Callbacks from hosted fragments then replace the
 * container's fragment with another article or with category details.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.synevik.library.ArticleFragment
import com.synevik.library.ArticleViewModel
import com.synevik.library.BaseChatActivity
import com.synevik.library.Collection2
import com.synevik.library.HelpCollection
import com.synevik.library.KbArticleActivityBinding
import com.synevik.library.KbCategoriesListFragment
import com.synevik.library.KbCategoryDetailsFragment
import com.synevik.library.R
import com.synevik.library.StateRegistry
import com.synevik.library.StoreOwner
import com.synevik.library.ViewModelHolder
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.resolveColor
import com.synevik.library.resolveViewModel
import com.synevik.library.setStatusBarColor
import com.synevik.library.utils.views.toolbar.HCToolbarView

class HcKbArticleActivity : BaseChatActivity(),
    KbCategoriesListFragment.KbCategoriesListener,
    KbCategoryDetailsFragment.Listener {

    companion object {
        private const val EXTRA_ARTICLE_ID = "article_id"
        private const val EXTRA_ENABLE_CLOSE = "enable_close"

        /**
         * enableClose defaults to false, which is also the fallback setupToolbar uses when the
         * extra is absent.
         */
        fun createIntent(context: Context, articleId: Int, enableClose: Boolean = false): Intent =
            Intent(context, HcKbArticleActivity::class.java).apply {
                putExtra(EXTRA_ARTICLE_ID, articleId)
                putExtra(EXTRA_ENABLE_CLOSE, enableClose)
            }
    }

    // Resolved on first access, owned by this activity's view model store
    private val viewModel: ArticleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(null, ArticleViewModel::class, {
            ViewModelHolder.from(this as StoreOwner, this as? StateRegistry)
        }, null)
    }

    /**
     * Assigned in onCreate before setupToolbar reads binding.toolbar; any earlier access throws.
     */
    private lateinit var binding: KbArticleActivityBinding

    override fun onArticleTitleChanged(title: String) {}

    override fun finish() {
        super.finish()
        // Runs after super.finish so the screen slides out downward; both toolbar buttons finish
        // through here.
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = KbArticleActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadArticleFromIntent()
        applyTheme(viewModel.options.theme)
    }

    private fun loadArticleFromIntent() {
        setupToolbar()
        // A missing or non-Int extra becomes -1, which is handed to ArticleFragment unchanged.
        val articleId = intent?.extras?.get(EXTRA_ARTICLE_ID) as? Int ?: -1
        showArticle(articleId)
    }

    private fun showArticle(id: Int) {
        supportFragmentManager.commit {
            replace(R.id.fragmentContainer, ArticleFragment.newInstance(id))
        }
    }

    private fun setupToolbar(): HCToolbarView {
        return binding.toolbar.apply {
            applyTheme(viewModel.options.theme)
            setTitle("")
            setCloseButtonListener(::finish)
            setHomeButtonListener(::finish)
            setHomeButtonVisible(true)
            setCloseButtonVisible(intent.getBooleanExtra(EXTRA_ENABLE_CLOSE, false))
        }
    }

    fun applyTheme(theme: HCTheme) {
        window.decorView.setBackgroundColor(resolveColor(theme.chatArea.backgroundColor))
        window.navigationBarColor = resolveColor(theme.messageArea.backgroundColor)
        // Reads the view model's theme rather than the theme argument; a null status bar colour
        // leaves the status bar as it is.
        viewModel.options.theme.toolbarArea.statusBarColor?.let {
            setStatusBarColor(resolveColor(it.toInt()))
        }
    }

    /**
     * A top-level category is shown with -1 as the second argument and its title as the slug.
     */
    override fun onCategorySelected(item: HelpCollection) =
        openChat(item.id, -1, item.title)

    /**
     * The parent's categoryId goes into openChat's id and the subcategory's own id into its
     * categoryId parameter.
     */
    override fun onSubcategorySelected(item: Collection2) =
        openChat(item.categoryId, item.id, null)

    override fun onArticleSelected(articleId: Int) =
        showArticle(articleId)

    /**
     * No back-stack entry is added, so Back leaves the activity instead of returning to the
     * previous fragment.
     */
    private fun openChat(id: Int, categoryId: Int, slug: String?) {
        supportFragmentManager.commit {
            replace(
                R.id.fragmentContainer,
                KbCategoryDetailsFragment.newInstance(id, categoryId, slug)
            )
        }
    }
}

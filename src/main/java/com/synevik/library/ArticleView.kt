/*
 * Shows one article attachment of a chat message as a themed row that can be clicked. Setting an
 * article shows its title, or, while the title is null, a loading state; in that case the view
 * also reports itself and the article id to the listener through onPartViewChanged. A click passes
 * the current article to the same listener. Colors and background come from the author flag when
 * applyTheme runs.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.synevik.library.utils.views.messages.HcMessageView

class ArticleView(
    context: Context,
    innerListener: HcMessageView.PartListener
) : ConstraintLayout(context), ThemeController.ThemeAware {
    private val listener: HcMessageView.PartListener = innerListener
    private val binding: ArticleViewBinding =
        ArticleViewBinding.inflate(LayoutInflater.from(context), this, true)
    private var article: ChatMessage.Article? = null
    /**
     * Read only in applyTheme. Changing it later doesn't restyle the view until applyTheme runs
     * again.
     */
    var author = false

    init {
        setupViews()
    }

    private fun setupViews() {
        binding.authorView.setImageResource(R.drawable.ic_drive_file)
        binding.authorView.isCancellable = false
        binding.container.setOnClickListener { onArticleClick() }
    }

    override fun applyTheme(themeController: ThemeController) {
        val textColor = themeController.getTextColor(author)
        binding.authorView.setAuthor(author)
        binding.authorView.applyTheme(themeController)
        binding.title.setTextColor(textColor)
        binding.container.background = themeController.getBackgroundDrawable(author)
    }

    fun setArticle(article: ChatMessage.Article) {
        this.article = article
        if (article.title == null) {
            setLoading(true)
            binding.title.text = context.getString(R.string.hc_loading)
            // Only untitled articles are reported, and this view is passed with the id.
            listener.onPartViewChanged(article.id, this)
        } else {
            binding.title.text = article.title
            setLoading(false)
        }
    }

    fun setLoading(loading: Boolean) {
        binding.authorView.setLoading(loading)
    }

    private fun onArticleClick() {
        // The article is still null if the row is clicked before setArticle.
        listener.onArticleClicked(article)
    }
}

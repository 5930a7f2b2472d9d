/*
 * Shows one knowledge-base article: the view model's state drives a placeholder, an author header,
 * rating sections and a web view that renders the article HTML. While the fragment is resumed,
 * scrolling the content sets the width of a top progress bar and sends a slide offset for the last
 * child to the listener, which is found in the parent fragment or host activity. Non-loading
 * states reveal the container at zero alpha, and the web view's script-loaded callback fades it
 * in. Links and the options menu share openUrl, and image taps open a previewer. The view binding
 * lives from onCreateView to onDestroyView, so view work belongs inside that span.
 */
package com.synevik.library

import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.androidx.viewmodel.ext.android.getViewModel
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity

class ArticleFragment : BaseFragment(), ViewTreeObserver.OnScrollChangedListener {

    companion object {
        /**
         * The id goes under the "articleId" key that onViewCreated reads back; a fragment created
         * without arguments shows the error message instead.
         */
        fun newInstance(articleId: Int): ArticleFragment = ArticleFragment().apply {
            arguments = bundleOf("articleId" to articleId)
        }
    }

    /**
     * Built on first use without synchronization, so it must only be read from the main thread, as
     * the lifecycle callbacks here are.
     */
    private val viewModel: ArticleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // The fragment itself is the store owner.
        getViewModel<ArticleViewModel>()
    }

    private var listener: ArticleListener? = null
    private var sectionsAdapter: SectionsAdapter? = null

    /**
     * True until a non-loading state arrives; while true, scroll updates are dropped, so the bar
     * and slide offset stay still during loading.
     */
    private var isLoading = true
    private var _binding: FragmentHckbArticleBinding? = null

    /**
     * Throws if read outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (parentFragment as? ArticleListener ?: context as? ArticleListener)?.let { listener = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHckbArticleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding.webview.setListener(null)
        binding.webview.stopLoading()

        binding.scrollContentContainer.viewTreeObserver
            .removeOnScrollChangedListener(this)

        _binding = null
        sectionsAdapter = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()

        binding.scrollContentContainer.viewTreeObserver
            .removeOnScrollChangedListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Paired with the removal in onPause, so scroll callbacks only arrive while the fragment
        // is resumed.
        binding.scrollContentContainer.viewTreeObserver
            .addOnScrollChangedListener(this)
    }

    override fun onScrollChanged() {
        with(binding) {
            val childView = scrollContentContainer.getChildAt(0)
            // The scrollable distance is the child's bottom minus the viewport height: a child
            // ending at 3000 in a container 1000 high gives 2000, so scrollY 500 yields 0.25,
            // clamped into 0..1.
            val childScrollRange = (childView.bottom - scrollContentContainer.height).toFloat()
            val scrollProgress =
                (scrollContentContainer.scrollY / childScrollRange).coerceIn(0f, 1f)

            // The content child is cast to ViewGroup; if it has no children, nothing is reported.
            val lastChild = (childView as ViewGroup).children.lastOrNull() ?: return
            val scrollBounds = Rect()
            binding.scrollContentContainer.getHitRect(scrollBounds)

            // getLocalVisibleRect overwrites the rect with the visible part of the last child in
            // its own coordinates, so the ratio shows how far down it is visible: 200 visible of a
            // child 400 high gives 0.5, fully shown gives 1, and off screen gives 0.
            val bottomContentProgress = if (lastChild.getLocalVisibleRect(scrollBounds)) {
                (scrollBounds.bottom.toFloat() / lastChild.height.toFloat())
            } else 0f

            updateScrollProgress(scrollProgress, bottomContentProgress)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner) {
            renderState(it)
        }

        val articleId = arguments?.getInt("articleId")
        if (articleId == null) {
            binding.placeholder.showMessageRes(R.string.hckb_error_cant_open_article)
        } else {
            viewModel.loadArticle(articleId)
        }
    }

    override fun initViews() {
        binding.webview.setListener(object : ArticleWebView.ArticleListener {
            override fun onScriptLoaded() {
                // Fades in the container that renderState left at alpha 0, once the page script is
                // ready.
                binding.articleContainer.animate().alpha(1f).start()
                binding.scrollContentContainer
                    .isVisible = true
                binding.placeholder
                    .setLoading(false)
            }

            override fun onLinkClicked(url: String) {
                openUrl(url)
            }

            override fun onImageClicked(url: String) {
                previewImage(url)
            }
        })

        val context = requireContext()
        // The rating sections take their colors from the chat area theme; a tap goes to the view
        // model, and renderArticle later checks the article's stored rating.
        SectionsAdapter(context, viewModel.chatSettings.theme.chatArea) {
            viewModel.selectSection(it)
        }.also {
            sectionsAdapter = it
            binding.ratingView.addView(it)
        }
    }

    override fun bindData() = with(binding) {
        val context = requireContext()
        val theme = viewModel.chatSettings.theme

        val messageTitleColor = ColorHelper.getOnColor(
            context.resolveColor(theme.messageArea.backgroundColor)
        )
        // Alpha 130 of 255 is about half opacity, taken from the title color so that secondary
        // text follows the same contrast color the message background gives.
        val messageDescriptionColor = ColorUtils.setAlphaComponent(messageTitleColor, 130)

        articleTitle.setTextColor(messageTitleColor)
        writtenBy.setTextColor(messageDescriptionColor)
        articleDescription.setTextColor(messageDescriptionColor)
        updatedAt.setTextColor(messageDescriptionColor)

        placeholder.setProgressColor(context.resolveColor(theme.chatArea.progressViewsColor))
        placeholder.setPlaceholderColor(messageTitleColor)

        bottomOutline.setBackgroundColor(context.resolveColor(theme.messageArea.outlineColor))
        ratingOutline.setBackgroundColor(context.resolveColor(theme.messageArea.outlineColor))

        webview.setTheme(theme)

        frameContainer.setBackgroundColor(context.resolveColor(theme.chatArea.backgroundColor))

        progressHorizontal.setBackgroundColor(
            theme.toolbarArea.backgroundColor?.toInt()?.let { context.resolveColor(it) } ?: Color.WHITE
        )
    }

    fun showOptionsPicker() {
        val items = BottomMenu.MenuData.Builder().apply {
            setSummary(context?.getString(R.string.hc_picker_title))
            setItems(MenuItemFactory.createItems())
        }.build()

        BottomMenuDialog.show(context, items, viewModel.chatSettings.theme, object : BottomMenu.ItemListener() {
            override fun onAction(index: Int, action: MenuItem2.MenuAction) {
                // Every action works on the article's preview URL; without a loaded article or a
                // preview, the tap does nothing.
                val url = viewModel.article?.preview ?: return

                when (action) {
                    MenuItem2.MenuAction.OPEN_LINK -> openUrl(url)
                    MenuItem2.MenuAction.SHARE -> {
                        val context = context ?: return
                        context.share(text = url, mimeType = "text/plain")
                    }
                    MenuItem2.MenuAction.COPY_LINK -> {
                        val context = context ?: return
                        context.copyToClipboard(url) {
                            // Runs after the copy and reads the fragment's context again, since it
                            // may have detached by then.
                            this@ArticleFragment.context?.showToastWithColors(textRes = R.string.hc_copied)
                        }
                    }
                    else -> return
                }
            }
        })
    }

    private fun updateScrollProgress(scrollProgress: Float, progress: Float) {
        if (isLoading) return

        listener?.onSlideOffset(progress)
        setProgress(scrollProgress)
    }

    private fun setProgress(progress: Float) = with(binding) {
        progressHorizontal.updateLayoutParams<FrameLayout.LayoutParams> {
            // The bar spans the same fraction of its parent's width: 0.25 of a parent 1080 wide is
            // 270.
            width = ((progressHorizontal.parent as View).width * progress).toInt()
        }
    }

    private fun renderState(state: ArticleState) {

        // Any settled state, content or error, makes the container visible at alpha 0 and hides
        // the placeholder before the branch below runs; the error branch then shows its message on
        // the placeholder again.
        if (state !is ArticleState.Loading) {
            binding.articleContainer.run {
                isVisible = true
                alpha = .0f
            }
            binding.placeholder.hide()
            isLoading = false
        }

        when (state) {
            is ArticleState.Loading -> {
                isLoading = true
                binding.placeholder.setLoading(true)
                binding.articleContainer.isInvisible = true
            }
            is ArticleState.Content -> renderArticle(state.article)
            is ArticleState.Error -> {
                isLoading = false
                binding.placeholder.showMessageRes(R.string.hckb_error_cant_open_article)
            }
            else -> {}
        }
    }

    private fun renderArticle(article: Article) = with(binding) {
        // Returns without rendering if the fragment is no longer attached.
        val context = this@ArticleFragment.context ?: return@with

        // Clears the toolbar title and hands the preview URL to the listener.
        listener?.onArticleTitleChanged("")
        listener?.onImageClick(article.preview)
        articleTitle.text = article.title
        articleDescription.text = article.description

        val agent = viewModel.agent

        if (agent == null) {
            authorInfoContainer.isVisible = false
        } else {
            authorInfoContainer.isVisible = true
            val mainColor = ColorHelper.getOnColor(
                context.resolveColor(viewModel.chatSettings.theme.messageArea.backgroundColor)
            )
            writtenBy.text = context.formatWithSpans(
                R.string.hckb_written_by,
                createColoredText(agent.getDisplayName(true), mainColor),
            )
            updatedAt.text = getString(R.string.hckb_updated_at, article.updatedAt)

            // The agent's own avatar color is used unless it is transparent; next comes the
            // theme's placeholder color, then the fixed fallback.
            val avatarColor = when {
                agent.getAvatarColor() != Color.TRANSPARENT
                -> agent.getAvatarColor()
                else -> viewModel.chatSettings
                    .theme.chatArea.avatarTheme
                    ?.avatarPlaceholderBackgroundColor
                    ?.let { context.resolveColor(it) }
                    ?: 0xFF4184F3.toInt() // fallback avatar placeholder color
            }

            authorAvatar.setAvatar(
                StringTruncator.truncateIfNeed(0, agent.getAvatar()),
                userName = agent.getName(),
                backgroundColor = avatarColor
            )

        }

        // Marks the article's current rating in the sections view; after onDestroyView the adapter
        // is null and this step is skipped.
        sectionsAdapter?.setCheckedId(article.rating)

        loadHtml(article.content)
    }

    private fun createColoredText(text: String, @ColorInt color: Int): SpannableString {
        return SpannableString(text).apply {
            val span = ForegroundColorSpan(color)
            // The span covers the whole string, and EXCLUSIVE_INCLUSIVE would also color text
            // appended at its end.
            setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }

    private fun previewImage(url: String) {
        val context = context ?: return

        val agent = viewModel.agent
        // A silent payload that carries the image URL to the previewer activity.
        val message = NotificationPayload.Builder().apply {
            // The author titles the preview; without one, the article's title does.
            setTitle(agent?.getName() ?: viewModel.title)
            setSilent(true)
            setUrl(url)
        }.build()

        HCImagePreviewerActivity.start(context, message)
    }

    private fun loadHtml(html: String) {
        binding.webview.loadArticle(html)
    }

    fun openUrl(url: String?) {
        // The event goes out first, with an empty string for a null URL, even when no app can open
        // the link.
        sendEvent(context, SyneVik.Event.ON_ANY_OTHER_URL, data = hashMapOf("HC_URL" to url.orEmpty()))

        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url.ensureProtocol())
            try {
                startActivity(this)
            } catch (e: ActivityNotFoundException) {
                // No installed app can open this link.
            }
        }
    }

    /**
     * Returns the inherited extras unchanged.
     */
    override val defaultViewModelCreationExtras: CreationExtras get() = super.defaultViewModelCreationExtras

    /**
     * Implemented by the parent fragment or host activity, as found in onAttach; it adds the image
     * callback that renderArticle calls with the preview URL.
     */
    interface ArticleListener : ToolbarCallback {
        fun onImageClick(url: String)
    }
}

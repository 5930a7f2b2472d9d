/*
 * Shows one file attachment in a chat message: its name, its short-form size, and an attach icon
 * whose progress and loading state follow a lazily created FileLoadingDelegate. setFile fills in
 * the texts and hands the upload to the delegate. The delegate's callbacks drive the icon and,
 * when a finished load allows caching, tell the PartListener the file is ready. Call setAuthor
 * before applyTheme, because theming reads the author flag to pick the text color and background.
 */
package com.synevik.library

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.synevik.library.utils.views.messages.HcMessageView

class FileMessageView(
    context: Context,
    private val innerListener: HcMessageView.PartListener
) : ConstraintLayout(context), ThemeController.ThemeAware {

    private val binding: FileMessageBinding =
        FileMessageBinding.inflate(LayoutInflater.from(context), this, true)

    private var file: ChatMessage.FileInfo? = null
    private var author = false

    init {
        setupViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Checking the lazy holder first means that detaching a view that never got a file
        // restarts nothing and does not create a delegate just to reset it.
        if (loadingDelegateLazy.isInitialized())
            loadingDelegate.restart()
    }

    fun setFile(file: ChatMessage.FileInfo) {
        binding.fileName.text = file.name ?: "N/A"
        binding.fileSize.text = Formatter.formatShortFileSize(context, file.size)
        this.file = file

        // The first call here is what creates the delegate.
        loadingDelegate.attachFile(file.upload)
    }

    fun setLoading(value: Boolean) {
        binding.attachView.setLoading(value)
    }

    override fun applyTheme(themeController: ThemeController) {
        val textColor = themeController.getMessageTextColor(author)
        binding.attachView.setAuthor(isAuthor())
        binding.attachView.applyTheme(themeController)
        binding.fileName.setTextColor(textColor)
        binding.fileSize.setTextColor(textColor)
        binding.attachContainer.background = themeController.getMessageBackground(isAuthor())
    }

    fun isAuthor() = author

    fun setAuthor(isAuthor: Boolean) {
        author = isAuthor
    }

    private fun setupViews() {
        binding.attachView.setImageResource(R.drawable.ic_hc_attach_file)
        binding.attachContainer.setOnClickListener {
            // Passes the current file, which stays null until setFile has run.
            this@FileMessageView.innerListener.onMessageMentionClicked(file)
        }
        // The handler reads the delegate only when clicked, because while setupViews runs from
        // init the lazy holder declared further down is not yet assigned.
        binding.attachView.setOnCancelClickListener {
            loadingDelegate.stop()
        }
    }

    private inner class FileLoadingDelegate : LoadingDelegate() {

        override fun onLoadingChanged(isLoading: Boolean) {
            setLoading(isLoading)
        }

        override fun onProgress(value: Float) {
            binding.attachView.setProgress(value)
        }

        override fun onFinished(url: String?, allowCache: Boolean) {
            super.onFinished(url, allowCache)
            if (allowCache) {
                innerListener.onFileReady(this@FileMessageView)
            }
        }
    }

    private val loadingDelegateLazy = lazy {
        FileLoadingDelegate()
    }

    private val loadingDelegate by loadingDelegateLazy
}

package com.synevik.library

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synevik.library.core.options.HCOptions
import kotlinx.coroutines.launch

/** What the article screen shows. */
sealed class ArticleState {
    object Loading : ArticleState()
    class Content(val article: Article) : ArticleState()
    object Error : ArticleState()
}

/**
 * One knowledge-base article: loads it with the customer's stored rating and sends a new rating.
 */
internal class ArticleViewModel(
    private val context: Context,
    private val sessionManager: ChatSessionManager,
) : ViewModel() {

    private val mutableState = MutableLiveData<ArticleState>()
    val state: LiveData<ArticleState>
        get() = mutableState

    val chatSettings: HCOptions
        get() = sessionManager.options

    val options: HCOptions
        get() = sessionManager.options

    var article: Article? = null
        private set

    /** The article's author among the known agents; null hides the author line. */
    var agent: AgentProfile? = null
        private set

    val title: String?
        get() = article?.title

    fun loadArticle(articleId: Int) {
        mutableState.value = ArticleState.Loading
        viewModelScope.launch {
            mutableState.value = try {
                val loaded = sessionManager.loadUserDetails(articleId)
                article = loaded
                agent = sessionManager.getCustomerById(loaded.authorId)
                ArticleState.Content(loaded)
            } catch (e: Exception) {
                Logger.log(TAG, e)
                ArticleState.Error
            }
        }
    }

    /** Rates the open article; the rating is kept once the server has it. */
    fun selectSection(rating: Int) {
        val current = article ?: return
        viewModelScope.launch {
            if (sessionManager.checkNewMessages(current.id, rating)) {
                current.rating = rating
            }
        }
    }

    companion object {
        private const val TAG = "HCKbArticle"
    }
}

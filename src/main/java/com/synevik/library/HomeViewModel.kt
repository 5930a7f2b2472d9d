package com.synevik.library

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synevik.library.core.options.HCOptions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The knowledge-base home: the categories list and the article search.
 */
class HomeViewModel(
    private val context: Context,
    private val sessionManager: ChatSessionManager,
) : ViewModel() {

    val style: HCOptions
        get() = sessionManager.options

    /** The knowledge base stands alone, with no chat beside it. */
    val isWidgetMode: Boolean
        get() = !sessionManager.isChatEnabled

    val items = MutableLiveData<List<KbListItem>>()
    val searchResults = MutableLiveData<List<Article>>()

    private var searchJob: Job? = null

    /** Categories that fail to load show as an empty list. */
    fun loadData() {
        viewModelScope.launch {
            val categories = try {
                sessionManager.loadDialogs()
            } catch (e: Exception) {
                Logger.log(TAG, e)
                emptyList()
            }
            items.value = categories.map { KbListItem.KbListItemCategory(it) }
        }
    }

    /** A newer query cancels the one still running; only the articles found are listed. */
    fun search(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val found: List<KbListItem> = try {
                sessionManager.loadCustomFields(query)
            } catch (e: Exception) {
                Logger.log(TAG, e)
                emptyList()
            }
            searchResults.value = found.filterIsInstance<KbListItem.KbListItemArticle>().map { it.article }
        }
    }

    companion object {
        private const val TAG = "HCKbHome"
    }
}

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
internal class HomeViewModel(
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

    /** The open category's rows: its title, sections (3 articles, then "see all") and articles. */
    val categoryItems = MutableLiveData<List<ChatListItem>>()

    private var searchJob: Job? = null

    /**
     * Loads a category; with a section id (not -1) only that section of it is listed. A category
     * that fails to load lists nothing.
     */
    fun loadCategory(categoryId: Int, sectionId: Int) {
        viewModelScope.launch {
            categoryItems.value = try {
                val category = sessionManager.loadKbCategory(categoryId)
                val shown = if (sectionId == -1) category else HelpCollection(
                    id = category.id,
                    title = category.sections.firstOrNull { it.id == sectionId }?.title ?: category.title,
                    sections = category.sections.filter { it.id == sectionId },
                )
                ChatListBuilder().buildChatItems(shown)
            } catch (e: Exception) {
                Logger.log(TAG, e)
                emptyList()
            }
        }
    }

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

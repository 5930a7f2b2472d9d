/*
 * Abstract chat view model that is its own coroutine scope: coroutines run on the main dispatcher
 * under one supervisor job, which onCleared cancels. Most properties read straight through to the
 * ChatSessionManager. Its methods record the current screen, resolve an agent profile (a
 * repository lookup or a locally built team profile), and assemble the device-info fetch request
 * that subclasses send.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModel
import com.synevik.library.core.models.user.HCUser
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

internal abstract class BaseChatViewModel(
    protected val context: Context, protected val repository: ChatSessionManager
) : ViewModel(), CoroutineScope {

    val options = repository.options

    fun trackScreen(tag: String) {
        with(repository) {
            saveTag(tag)
            // The tag is saved first either way; every screen except HcChatFragment then clears
            // the stored customer data.
            if (tag != "HcChatFragment") clearCustomerData()
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    /**
     * Only a non-negative userId goes to the repository. Null or negative ids (e.g. -1) share one
     * team profile, which is built on the first such call and then reused from cachedSettings for
     * the life of this view model.
     */
    fun getOrCreateSettings(userId: Int?): AgentProfile? {
        return if (userId != null && userId >= 0) {
            repository.getCustomerById(userId)
        } else {
            if (cachedSettings == null) {
                val name = repository.cachedUserToken
                cachedSettings = AgentProfile().apply {
                    setName(context.getString(R.string.hc_support_team, name))
                    setAvatarColor(Color.parseColor("#f3f3f3"))
                    setAvatarDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_hc_group))
                    setTeam(true)
                }
            }
            cachedSettings
        }
    }

    val screenState get() = repository.memoryRepository

    private var cachedSettings: AgentProfile? = null

    val isChatEnabled get() = repository.isChatEnabled

    val displayMode get() = repository.chatsPageSize

    val isSupportEnabled get() = repository.isFileSharingEnabled

    // One job for the scope, so that cancel() in onCleared reaches the launched coroutines.
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Suspends while the token is fetched. A missing visitor id or account id becomes 0, and the
     * same visitor id goes into both the envelope and the request.
     */
    protected suspend fun loadUserInfo(user: HCUser?): DataEnvelope {
        val appSpecificToken = FirebaseTokenProvider().fetchToken(context)
        val payload = DataResponse().apply {
            data = ChatResource().apply {
                attributes = createDeviceInfo(context, appSpecificToken)
            }
        }
        val customerId = repository.customerRepository.visitorId
        val initModel = repository.secureRepository.attachment
        val accountId = initModel?.id ?: 0
        return DataEnvelope(
            customerId ?: 0,
            createFetchRequest(payload, user, customerId ?: 0, accountId)
        )
    }
}

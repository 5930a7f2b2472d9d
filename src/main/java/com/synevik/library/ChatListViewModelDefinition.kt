package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the chats list's ChatListViewModel with the message mappers; parameters are ignored.
 */
internal object ChatListViewModelDefinition : (Scope, ParametersHolder) -> ChatListViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ChatListViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
    )
}

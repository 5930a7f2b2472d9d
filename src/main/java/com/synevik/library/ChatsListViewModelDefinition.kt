package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel
import org.koin.core.qualifier.named
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the main screen's ChatsListViewModel, with the "hc_sdk" message sender; parameters are ignored.
 */
internal object ChatsListViewModelDefinition : (Scope, ParametersHolder) -> ChatsListViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ChatsListViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(named("hc_sdk")),
    )
}

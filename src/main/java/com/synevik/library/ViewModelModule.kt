/*
 * Declares a Koin module of view-model factories, each built with the Android context plus
 * dependencies resolved from the container when the view model is created; several take a
 * dependency bound under the "hc_sdk" qualifier.
 */
package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsListViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val ViewModelModule = module {
    viewModel { ChatStateStore(androidContext(), get(), get()) }
    viewModel { PreChatController(this.androidContext(), get()) }
    viewModel { ThemeController(androidContext()) }
    viewModel {
        ChatListViewModel(
            this.androidContext(),
            get(),
            get()
        )
    }
    // get(named("hc_sdk")) resolves only a definition registered with that exact qualifier, so a
    // matching named binding must exist; the unqualified get() calls resolve by type alone.
    viewModel { ChatsListViewModel(androidContext(), get(), get(named("hc_sdk"))) }
    viewModel { ChatViewModel(this.androidContext(), get(), get(), get(named("hc_sdk")), get(), get()) }
    viewModel { ChatSession(androidContext(), get(), get(named("hc_sdk"))) }
    viewModel {
        FileUploader(
            androidContext(),
            get(),
            get(named("hc_sdk"))
        )
    }
    viewModel { KbViewModel(androidContext(), get()) }
    viewModel {
        ChatMessageRepository(
            androidContext(),
            get()
        )
    }
}

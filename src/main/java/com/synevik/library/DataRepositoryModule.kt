/*
 * Registers a single DataRepository built from ten Koin-resolved dependencies, and a single
 * ContextHolder around the Android context. provideDataRepository takes its arguments in its own
 * order and passes them to buildDataRepository, which rearranges them into constructor order.
 * Callers therefore only need to match provideDataRepository's parameter list.
 */
package com.synevik.library

import com.synevik.library.repository.socket.SocketRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

internal object DataRepositoryModule : (Module) -> Unit {

    // The constructor takes the device id store first and the key-value store second.
    private fun buildDataRepository(
        keyValueStore: KeyValueStore,
        deviceIdStore: DeviceIdStore,
        userStore: UserStore,
        clientStore: ClientStore,
        settingsStore: SettingsStore,
        advancedStore: AdvancedStore,
        socketRepository: SocketRepository,
        httpRepository: HttpRepository,
        eventBroadcaster: EventBroadcaster,
        memoryCache: MemoryCache,
    ): DataRepository = DataRepository(
        deviceIdStore,
        keyValueStore,
        userStore,
        clientStore,
        settingsStore,
        eventBroadcaster,
        advancedStore,
        socketRepository,
        httpRepository,
        memoryCache,
    )

    /**
     * Reordering these parameters requires the same reordering of the get calls in invoke.
     */
    fun provideDataRepository(
        keyValueStore: KeyValueStore,
        deviceIdStore: DeviceIdStore,
        userStore: UserStore,
        clientStore: ClientStore,
        settingsStore: SettingsStore,
        advancedStore: AdvancedStore,
        socketRepository: SocketRepository,
        httpRepository: HttpRepository,
        eventBroadcaster: EventBroadcaster,
        memoryCache: MemoryCache,
    ): DataRepository = buildDataRepository(
        keyValueStore,
        deviceIdStore,
        userStore,
        clientStore,
        settingsStore,
        advancedStore,
        socketRepository,
        httpRepository,
        eventBroadcaster,
        memoryCache,
    )

    override fun invoke(module: Module) {
        module.single {
            // Each get resolves by type alone, with no qualifier. It runs when the repository is
            // first requested, so a missing registration fails at that point.
            provideDataRepository(
                get<KeyValueStore>(),
                get<DeviceIdStore>(),
                get<UserStore>(),
                get<ClientStore>(),
                get<SettingsStore>(),
                get<AdvancedStore>(),
                get<SocketRepository>(),
                get<HttpRepository>(),
                get<EventBroadcaster>(),
                get<MemoryCache>(),
            )
        }

        // androidContext() needs the Koin application to have been started with an Android
        // context; otherwise resolving ContextHolder fails.
        module.single {
            ContextHolder(androidContext())
        }
    }
}

/*
 * Wires the SDK's preference-backed stores into a Koin module. Four preferences files are
 * registered as SharedPreferences singletons under qualifiers, and stateless factory objects build
 * each store from one qualified file plus the shared Gson. Each factory matches Koin's definition
 * signature, ignores its parameters and reads everything from the scope. UserStore, ClientStore
 * and SettingsStore each wrap their file in a KeyValueStore of their own rather than the
 * registered one.
 */
package com.synevik.library

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.withOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object StorageModule {

    /**
     * MODE_PRIVATE keeps the file private to the calling app. Android returns the same
     * SharedPreferences instance for a given name within the process.
     */
    private fun openPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun createKeyValueStore(prefs: SharedPreferences): KeyValueStore =
        KeyValueStore(prefs)

    private fun createUserStore(prefs: SharedPreferences, gson: Gson): UserStore =
        UserStore(KeyValueStore(prefs), gson)

    private fun createClientStore(prefs: SharedPreferences, gson: Gson): ClientStore =
        ClientStore(KeyValueStore(prefs), gson)

    private fun createSettingsStore(prefs: SharedPreferences, gson: Gson): SettingsStore =
        SettingsStore(KeyValueStore(prefs), gson)

    /**
     * The advanced store is backed by ChatPreferences, which takes the raw preferences rather than
     * a KeyValueStore wrapper.
     */
    private fun createAdvancedStore(prefs: SharedPreferences, gson: Gson): AdvancedStore =
        ChatPreferences(prefs, gson)

    /**
     * Builds an HttpRepository with no dependencies; each call yields a new one, so sharing
     * depends on how CacheStoreFactory is registered.
     */
    private fun provideCache(): HttpRepository =
        HttpRepository()

    internal object ClientPrefsFactory : (Scope, ParametersHolder) -> SharedPreferences {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            openPreferences(scope.androidContext(), "hc.sdk.client")
    }

    /**
     * Reads the preferences qualified "client", so that qualifier must be registered before this
     * store is first resolved.
     */
    internal object ClientStoreFactory : (Scope, ParametersHolder) -> ClientStore {
        override fun invoke(scope: Scope, parameters: ParametersHolder): ClientStore = createClientStore(
            scope.get<SharedPreferences>(named("client")),
            scope.get<Gson>(),
        )
    }

    internal object SettingsPrefsFactory : (Scope, ParametersHolder) -> SharedPreferences {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            openPreferences(scope.androidContext(), "hc.sdk.settings")
    }

    /**
     * Registered under the "advanced" qualifier, so this file backs AdvancedStore.
     */
    internal object SettingsAPrefsFactory : (Scope, ParametersHolder) -> SharedPreferences {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            openPreferences(scope.androidContext(), "hc.sdk.settings.a")
    }

    internal object SettingsStoreFactory : (Scope, ParametersHolder) -> SettingsStore {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SettingsStore = createSettingsStore(
            scope.get<SharedPreferences>(named("settings")),
            scope.get<Gson>(),
        )
    }

    internal object AdvancedStoreFactory : (Scope, ParametersHolder) -> AdvancedStore {
        override fun invoke(scope: Scope, parameters: ParametersHolder): AdvancedStore = createAdvancedStore(
            scope.get<SharedPreferences>(named("advanced")),
            scope.get<Gson>(),
        )
    }

    internal object CacheStoreFactory : (Scope, ParametersHolder) -> HttpRepository {
        override fun invoke(scope: Scope, parameters: ParametersHolder): HttpRepository = provideCache()
    }

    /**
     * Registered under the "secure" qualifier; both SecureStoreFactory and SecureStorageFactory
     * read this one file.
     */
    internal object SdkPrefsFactory : (Scope, ParametersHolder) -> SharedPreferences {
        override fun invoke(scope: Scope, parameters: ParametersHolder): SharedPreferences =
            openPreferences(scope.androidContext(), "hc.sdk.sp")
    }

    internal object SecureStoreFactory : (Scope, ParametersHolder) -> KeyValueStore {
        override fun invoke(scope: Scope, parameters: ParametersHolder): KeyValueStore = createKeyValueStore(
            scope.get<SharedPreferences>(named("secure")),
        )
    }

    /**
     * Builds the UserStore over the same "secure" file as SecureStoreFactory but through a
     * separate KeyValueStore. The two stores share data on disk, not an instance.
     */
    internal object SecureStorageFactory : (Scope, ParametersHolder) -> UserStore {
        override fun invoke(scope: Scope, parameters: ParametersHolder): UserStore = createUserStore(
            scope.get<SharedPreferences>(named("secure")),
            scope.get<Gson>(),
        )
    }

    /**
     * Registers the preferences files under the qualifiers the factories read, and one store of
     * each kind, each also bound to the type the session code asks for. The cache store is
     * ServicesModule's.
     */
    fun defineModule(module: Module) {
        module.single(named("client"), definition = ClientPrefsFactory)
        module.single(named("settings"), definition = SettingsPrefsFactory)
        module.single(named("advanced"), definition = SettingsAPrefsFactory)
        module.single(named("secure"), definition = SdkPrefsFactory)
        // The ClientStore singleton also answers requests for ChatSessionState; both resolve to
        // the same instance.
        module.single(definition = ClientStoreFactory) withOptions { bind<ChatSessionState>() }
        module.single(definition = SettingsStoreFactory) withOptions { bind<ChatStateStore2>() }
        module.single(definition = AdvancedStoreFactory)
        // This KeyValueStore singleton wraps the "secure" file and also serves requests for
        // NullableStringProperty.
        module.single(definition = SecureStoreFactory) withOptions { bind<NullableStringProperty>() }
        module.single(definition = SecureStorageFactory) withOptions { bind<ConversationStore>() }
    }
}

package com.synevik.library

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.qualifier

internal object StorageModule : Function1<Module, Unit> {
    override fun invoke(module: Module) = module.defineModule()
}

private fun Module.defineModule() {
    // Qualifier names do not match file names: "secure" opens SecureStore, "settings" opens
    // Session, "advanced" opens Preferences, "client" opens Settings.
    single(qualifier("secure")) { androidContext().openPreferences("Acme.SecureStore") }
    single(qualifier("settings")) { androidContext().openPreferences("Acme.UserData.Session") }
    single(qualifier("advanced")) { androidContext().openPreferences("Acme.UserData.Preferences") }
    single(qualifier("client")) { androidContext().openPreferences("Acme.UserData.Settings") }
    single { get<SharedPreferences>(qualifier("advanced")).createPreferenceStore(get()) }
    single { get<SharedPreferences>(qualifier("secure")).createKeyValueStore() }
    single { get<SharedPreferences>(qualifier("client")).createSettingsStore(get()) }
    single { get<SharedPreferences>(qualifier("settings")).createSessionStore(get()) }
    single { get<SharedPreferences>(qualifier("client")).createUserStore(get()) }
    single { CacheStoreFactory.provideCache() }
}

private object CacheStoreFactory {
    fun provideCache(): CacheStorage = CacheStore()
}

private fun SharedPreferences.createUserStore(gson: Gson): UserStorage = UserStore(this, gson)

private fun SharedPreferences.createSessionStore(gson: Gson): SessionStorage = SessionStore(this, gson)

private fun SharedPreferences.createKeyValueStore(): KeyValueStorage = KeyValueStore(this)

private fun SharedPreferences.createSettingsStore(gson: Gson): SettingsStorage = SettingsStore(this, gson)

private fun SharedPreferences.createPreferenceStore(gson: Gson): PreferenceStorage = PreferenceStore(this, gson)

/**
 * MODE_PRIVATE keeps each file readable only by this app.
 */
private fun Context.openPreferences(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

/*
 * Holds the server domains, derives the gateway, DPS and API base URLs from them, and declares the
 * Koin modules that build the SDK's objects. The URL properties are getters, so each read uses the
 * current domain values, and a domain changed after a URL was read affects only later reads. Each
 * module val runs its definer object once, when this object initializes. The single lambdas run on
 * first resolution and the factory lambdas on every resolution. Beans such as those qualified
 * "device" and "gateway" must come from modules loaded into the same container.
 */
package com.synevik.library

import android.app.Application
import android.content.Context
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.storage.database.HcSdkDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal object ServerConfig {
    var domain = "example"
    var secondaryDomain = "example"

    val gatewayUrl
        get() = "https://gateway.chatvendor.${domain}"

    /**
     * Built from secondaryDomain, unlike dpsUrl and gatewayUrl, so the knowledge base host can
     * differ from the chat host.
     */
    val secondaryDpsUrl
        get() = "https://_dps_.vendor.${secondaryDomain}"

    val dpsUrl
        get() = "https://_dps_.chatvendor.${domain}"

    /**
     * Base URLs of the REST and knowledge base APIs; PropertyInterceptor puts the organization in
     * place of "_dps_". Retrofit needs the trailing slash.
     */
    val apiUrl
        get() = "$dpsUrl/"

    val kbUrl
        get() = "$secondaryDpsUrl/"

    val networkModule = module { NetworkModule.defineBeans(this) }
    val databaseModule = module { DatabaseModule.defineModule(this) }
    val chatModule = module { StorageModule.defineModule(this) }
    val fileModule = module { SocketModule(this) }
    val pushModule = module { ChatServiceModule(this) }
    val socketModule = module { SocketConnectionModule.defineModule(this) }
    val replacementModule = module { ReplacementModule.defineModule(this) }
    val sdkModule = module { SdkModule.defineModule(this) }
    val cacheModule = module { CacheModule.defineModule(this) }
    val storageModule = module { ServicesModule(this) }

    private object SdkModule {

        /**
         * The sender role is fixed to "customer" here.
         */
        fun createSdk(context: Context, api: HcApi, botApi: BotApi) =
            ChatMessageSender(
                context = context,
                api = api,
                botApi = botApi,
                sender = "customer"
            )

        fun defineModule(module: Module) {
            // Registered under "hc_sdk", so callers must ask for it with that qualifier; api and
            // botApi are the beans qualified "device" and "gateway".
            module.single<ChatMessageSender>(named("hc_sdk")) {
                createSdk(
                    context = androidContext(),
                    api = get(qualifier = named("device")),
                    botApi = get(qualifier = named("gateway")),
                )
            }
        }
    }

    private object DatabaseModule {

        fun createDatabase(application: Application, inMemory: Boolean): HcSdkDatabase {
            return HcSdkDatabase.create(application, inMemory)
        }

        fun createRepository(database: HcSdkDatabase): HcSdkRepository {
            return HcSdkRepository(database)
        }

        fun defineModule(module: Module) {
            // single keeps one database per container, so the repository below and any other
            // HcSdkDatabase consumer share it.
            module.single<HcSdkDatabase> {
                createDatabase(
                    application = androidApplication(),
                    inMemory = false,
                )
            }
            module.single {
                createRepository(get<HcSdkDatabase>())
            }
        }
    }

    private object SocketConnectionModule {

        fun defineModule(module: Module) {
            // The session: one per container, over the stores, the socket and the in-memory state.
            module.single {
                // Kotlin infers each of the ten get() types from the constructor's parameter
                // types, so every one of those types needs a definition in the container or
                // resolution fails.
                ChatSessionManager(
                    get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
                )
            }
        }
    }

    private object CacheModule {

        fun defineModule(module: Module) {
            // The session's in-memory state lives as long as the container.
            module.single<MainScreenView> { ChatState() }
        }
    }

    private object ReplacementModule {

        fun defineModule(module: Module) {
            // The qualifier keeps this map apart from any other Map<String, String>; its "true"
            // and "false" keys hold the localized yes and no answers, read from resources on first
            // resolution.
            module.single<Map<String, String>>(
                qualifier = named("replacementData")
            ) {
                mapOf(
                    "true" to androidContext().getString(R.string.hc_bot_answer_yes),
                    "false" to androidContext().getString(R.string.hc_bot_answer_no),
                )
            }

            // Each factory builds a new instance per resolution, all sharing the single
            // replacement map.
            module.factory {
                Logger2(get(named("replacementData")))
            }
            module.factory {
                MessageOutItemMapper(get(named("replacementData")))
            }
            module.factory {
                TextReplacementProcessor(get(named("replacementData")))
            }
            // Each mapper is resolved by parameter type, so the MessageOutItemMapper factory above
            // supplies a fresh one; the other two mappers need definitions elsewhere.
            module.factory<MessageMappers> {
                MessageMappers(
                    messageItemMapper = get(),
                    messageOutItemMapper = get(),
                    messageSocketEditItemMapper = get(),
                )
            }
        }
    }
}

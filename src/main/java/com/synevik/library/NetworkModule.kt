/*
 * Registers the app's network objects into a Koin module: one shared disk cache, one Gson, several
 * OkHttpClient variants and the Retrofit APIs built on them. Private build functions hold the
 * construction logic, JvmStatic provide functions wrap them, and defineBeans wires them together
 * by Koin qualifier names. Clients are factories, while APIs, the cache and Gson are singles, so
 * each API keeps the client it was first built with. A request made through SupportRepository goes
 * from its API to that API's client, through that client's interceptors, and then to the server.
 */
package com.synevik.library

import android.content.Context
import com.galrovan.library.api.VideoService
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal object NetworkModule : (Module) -> Unit {

    /**
     * Because the object is a (Module) -> Unit, it can be passed wherever a module-configuring
     * lambda is expected; calling it only registers definitions and builds nothing yet.
     */
    override fun invoke(module: Module) {
        defineBeans(module)
    }

    private fun buildCache(context: Context): Cache {
        // 10485760 bytes is 10 × 1024 × 1024, so 10 MiB; OkHttp evicts older entries once the
        // directory grows past that.
        return Cache(context.cacheDir, 10485760)
    }

    private fun buildGson(): Gson {
        // ChatMessage and Timestamp get custom deserializers, and enums go through the lowercase
        // factory; IDENTITY keeps JSON keys equal to the Kotlin field names, and lenient parsing
        // accepts loosely formed JSON.
        return GsonBuilder().registerTypeAdapter(Timestamp::class.java,
                TimeDataDeserializer()).registerTypeAdapter(ChatMessage::class.java,
                NMessageItemDeserializer()).registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).setLenient().create()
    }

    // Every interceptor is optional; only the ones given are added to the client.
    private fun buildOkHttpClient(cache: Cache? = null, property: NullableStringProperty? = null,
         interceptor: Interceptor? = null, authInterceptor: AuthInterceptor? = null): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.MINUTES
        // Connect, read and write each allow three minutes; OkHttpClient.Builder returns itself,
        // so builder and okHttpClientBuilder are the same object.
        val okHttpClientBuilder = builder.connectTimeout(3, unit).readTimeout(3, unit).writeTimeout(3, unit)
        if (cache != null) {
            okHttpClientBuilder.cache(cache)
        }
        if (property != null) {
            // Application interceptors run in the order they are added, so PropertyInterceptor
            // sees each request before the custom and auth interceptors.
            okHttpClientBuilder.addInterceptor(PropertyInterceptor(property))
        }
        if (interceptor != null) {
            okHttpClientBuilder.addInterceptor(interceptor)
        }
        if (authInterceptor != null) {
            okHttpClientBuilder.addInterceptor(authInterceptor)
        }
        // Logging is added last so it records each request after the earlier interceptors have
        // changed it. It is enabled only when isOfflineMode is set, and it logs full
        // bodies.
        if (isOfflineMode) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            okHttpClientBuilder.addInterceptor(logging)
        }
        return okHttpClientBuilder.build()
    }

    private fun buildVideoService(context: Context, client: OkHttpClient): VideoService {
        val builder = VideoService.Builder()
        builder.with(context)
        builder.httpClient(client)
        builder.enableCache(true)
        // Video logging follows the same isOfflineMode flag as HTTP body logging.
        builder.enableLog(isOfflineMode)
        return builder.build()
    }

    private fun buildAuthRepository(api: AuthApi, property: NullableStringProperty, sessionState: ChatSessionState, store: ConversationStore): AuthInterceptor {
        return AuthInterceptor(api, property, sessionState, store)
    }

    /**
     * Both HcApi arguments share one interface but are bound to different clients, device and
     * organization.
     */
    private fun buildApiServices(deviceApi: HcApi, organizationApi: HcApi, kbApi: KbApi, botApi: BotApi): SupportRepository {
        return SupportRepository(deviceApi, organizationApi, kbApi, botApi)
    }

    private fun <T> buildRetrofitService(baseUrl: String, gson: Gson, client: OkHttpClient, service: Class<T>): T {
        // A new Retrofit instance is built per call; the coroutine adapter lets API methods return
        // Deferred results, and Retrofit rejects a baseUrl that does not end with a slash.
        return Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(CoroutineCallAdapterFactory()).client(client).build().create(service)
    }

    private fun buildAuthApi(gson: Gson, client: OkHttpClient): AuthApi {
        return buildRetrofitService(ServerConfig.apiUrl, gson, client, AuthApi::class.java)
    }

    private fun buildHcApi(gson: Gson, client: OkHttpClient): HcApi {
        return buildRetrofitService(ServerConfig.apiUrl, gson, client, HcApi::class.java)
    }

    private fun buildKbApi(gson: Gson, client: OkHttpClient): KbApi {
        // KbApi and BotApi use their own base URLs but are given the device client in defineBeans.
        return buildRetrofitService(ServerConfig.kbUrl, gson, client, KbApi::class.java)
    }

    private fun buildBotApi(gson: Gson, client: OkHttpClient): BotApi {
        return buildRetrofitService(ServerConfig.gatewayUrl, gson, client, BotApi::class.java)
    }

    /**
     * The provide functions only delegate to the private builders; JvmStatic exposes them as
     * static methods to Java callers.
     */
    @kotlin.jvm.JvmStatic fun provideGson(): Gson {
        return buildGson()
    }

    @kotlin.jvm.JvmStatic fun provideHcApi(gson: Gson, client: OkHttpClient): HcApi {
        return buildHcApi(gson, client)
    }

    @kotlin.jvm.JvmStatic fun provideCache(context: Context): Cache {
        return buildCache(context)
    }

    @kotlin.jvm.JvmStatic fun provideBotApi(gson: Gson, client: OkHttpClient): BotApi {
        return buildBotApi(gson, client)
    }

    @kotlin.jvm.JvmStatic fun provideKbApi(gson: Gson, client: OkHttpClient): KbApi {
        return buildKbApi(gson, client)
    }

    @kotlin.jvm.JvmStatic fun provideAuthApi(gson: Gson, client: OkHttpClient): AuthApi {
        return buildAuthApi(gson, client)
    }

    @kotlin.jvm.JvmStatic fun provideVideoService(context: Context, client: OkHttpClient): VideoService {
        return buildVideoService(context, client)
    }

    @kotlin.jvm.JvmStatic fun provideApiServices(deviceApi: HcApi, organizationApi: HcApi, kbApi: KbApi, botApi: BotApi): SupportRepository {
        return buildApiServices(deviceApi, organizationApi, kbApi, botApi)
    }

    @kotlin.jvm.JvmStatic fun provideAuthRepository(api: AuthApi, property: NullableStringProperty, sessionState: ChatSessionState, store: ConversationStore): AuthInterceptor {
        return buildAuthRepository(api, property, sessionState, store)
    }

    /**
     * Koin resolves get calls lazily when a bean is first needed, so the order of these
     * definitions does not matter.
     */
    fun defineBeans(module: Module) {
        // As a single, this creates one Cache object that every client shares. It points at
        // context.cacheDir.
        module.single {
            provideCache(androidContext())
        }
        module.single {
            provideGson()
        }
        module.single {
            // The AuthInterceptor single is built from the auth-qualified AuthApi, so it is
            // created once and shared.
            provideAuthRepository(get<AuthApi>(named("auth")), get<NullableStringProperty>(),
                    get<ChatSessionState>(), get<ConversationStore>())
        }
        // As a factory, each get of this qualifier builds a new client; the device HcApi, the kb
        // API and the gateway API each hold their own copy, sharing only the Cache.
        module.factory(named("device")) {
            buildOkHttpClient(cache = get<Cache>(), property = get<NullableStringProperty>(),
                    authInterceptor = get<AuthInterceptor>())
        }
        module.factory(named("video")) {
            buildOkHttpClient(cache = get<Cache>())
        }
        module.factory(named("organization")) {
            buildOkHttpClient(cache = get<Cache>(), property = get<NullableStringProperty>(),
                    interceptor = AuthInterceptor3(get<ConversationStore>()))
        }
        // The auth client has no AuthInterceptor; adding one would make AuthInterceptor depend on
        // itself through AuthApi and this client.
        module.factory(named("auth")) {
            buildOkHttpClient(cache = get<Cache>(), property = get<NullableStringProperty>())
        }
        module.single(named("device")) {
            val gson = get<Gson>()
            // The device and organization qualifiers keep the two HcApi singles apart; an
            // unqualified get<HcApi>() would match neither.
            provideHcApi(gson, get<OkHttpClient>(named("device")))
        }
        module.single(named("organization")) {
            val gson = get<Gson>()
            provideHcApi(gson, get<OkHttpClient>(named("organization")))
        }
        module.single(named("auth")) {
            provideAuthApi(get<Gson>(), get<OkHttpClient>(named("auth")))
        }
        module.single(named("kb")) {
            // Because the device client is used here, kb and gateway requests also pass through
            // PropertyInterceptor and AuthInterceptor.
            provideKbApi(get<Gson>(), get<OkHttpClient>(named("device")))
        }
        module.single(named("gateway")) {
            provideBotApi(get<Gson>(), get<OkHttpClient>(named("device")))
        }
        module.single {
            provideVideoService(androidContext(), get<OkHttpClient>(named("video")))
        }
        module.single {
            // Resolving SupportRepository triggers the whole chain: the four APIs, then their
            // clients, the Cache, Gson and AuthInterceptor.
            provideApiServices(get<HcApi>(named("device")), get<HcApi>(named("organization")),
                    get<KbApi>(named("kb")), get<BotApi>(named("gateway")))
        }
    }
}

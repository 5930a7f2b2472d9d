package com.synevik.library

import android.content.Context
import com.galrovan.library.api.VideoService
import com.google.gson.Gson
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkModule {

    fun defineBeans(module: Module) {
        // Uses the "organization" client while pointing at the knowledge base endpoint.
        module.single<KbApi> {
            provideKbApi(
                gson = get(),
                okHttpClient = get(qualifier = named("organization")),
            )
        }
        module.single<AuthApi> {
            provideAuthApi(
                gson = get(),
                okHttpClient = get(qualifier = named("auth")),
            )
        }
        // Built once, so the gateway URL reflects ServerConfig.domain at first resolution. A later
        // domain change reaches it only through a new container.
        module.single<BotApi> {
            provideBotApi(
                gson = get(),
                okHttpClient = get(qualifier = named("device")),
            )
        }
        // Uses the "video" client and the events endpoint rather than the API one.
        module.single<VideoService> {
            provideVideoService(
                context = androidContext(),
                okHttpClient = get(qualifier = named("video"))
            )
        }
        // deviceApi and organizationApi share the HcApi type and differ only by qualifier, so
        // swapping the names swaps the clients.
        module.single<SupportRepository> {
            provideApiServices(
                deviceApi = get(qualifier = named("device")),
                organizationApi = get(qualifier = named("organization")),
                kbApi = get(qualifier = named("kb")),
                botApi = get(qualifier = named("gateway")),
            )
        }
    }

    /**
     * Retrofit throws at build() if the base URL has a path not ending in "/", so endpoints must
     * keep that trailing slash.
     */
    fun provideKbApi(gson: Gson, okHttpClient: OkHttpClient): KbApi {
        val retrofit = Retrofit.Builder()
            .baseUrl(Chat.kbEndpoint)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(KbApi::class.java)
    }

    fun provideAuthApi(gson: Gson, okHttpClient: OkHttpClient): AuthApi {
        val builder = Retrofit.Builder()
        val retrofit = builder.baseUrl(Chat.apiEndpoint)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(AuthApi::class.java)
    }

    fun provideBotApi(gson: Gson, okHttpClient: OkHttpClient): BotApi {
        val builder = Retrofit.Builder()
        val retrofit = builder.baseUrl(ServerConfig.gatewayUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(BotApi::class.java)
    }

    fun provideVideoService(
        context: Context,
        okHttpClient: OkHttpClient
    ): VideoService {
        return VideoService.create(
            context = context,
            endpoint = Chat.eventsEndpoint,
            okHttpClient = okHttpClient
        )
    }

    fun provideApiServices(
        deviceApi: HcApi,
        organizationApi: HcApi,
        kbApi: KbApi,
        botApi: BotApi
    ): SupportRepository = SupportRepository(
        deviceApi = deviceApi,
        organizationApi = organizationApi,
        kbApi = kbApi,
        botApi = botApi
    )
}

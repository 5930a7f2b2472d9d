/*
 * Keeps four ordered lists of image-pipeline parts: interceptors, decoders, and mappers and
 * fetchers each paired with the Class they were registered for. A registry is never edited in
 * place. newBuilder copies its lists into a Builder, the add methods append to those copies, and
 * build snapshots them into a fresh registry. Because of this, a registry stays unchanged however
 * its builder is used afterwards.
 */
package com.synevik.library

import coil.intercept.Interceptor

internal class ComponentRegistry {

    val interceptors: List<Interceptor>
    /**
     * The Class in each pair keeps the input type that the star projection drops, tying it to the
     * T given at registration.
     */
    val mappers: List<Pair<DataMapper<*, *>, Class<*>>>
    val fetchers: List<Pair<Fetcher<*>, Class<*>>>
    val decoders: List<ImageDecoder>

    constructor() {
        interceptors = emptyList()
        mappers = emptyList()
        fetchers = emptyList()
        decoders = emptyList()
    }

    private constructor(
        interceptors: List<Interceptor>,
        mappers: List<Pair<DataMapper<*, *>, Class<*>>>,
        fetchers: List<Pair<Fetcher<*>, Class<*>>>,
        decoders: List<ImageDecoder>,
    ) {
        this.interceptors = interceptors
        this.mappers = mappers
        this.fetchers = fetchers
        this.decoders = decoders
    }

    fun newBuilder() = Builder(this)

    class Builder {

        private val interceptors: MutableList<Interceptor>
        private val mappers: MutableList<Pair<DataMapper<*, *>, Class<*>>>
        private val fetchers: MutableList<Pair<Fetcher<*>, Class<*>>>
        private val decoders: MutableList<ImageDecoder>

        constructor() {
            interceptors = mutableListOf()
            mappers = mutableListOf()
            fetchers = mutableListOf()
            decoders = mutableListOf()
        }

        // Copies the lists, so appending here never alters the source registry.
        constructor(registry: ComponentRegistry) {
            interceptors = registry.interceptors.toMutableList()
            mappers = registry.mappers.toMutableList()
            fetchers = registry.fetchers.toMutableList()
            decoders = registry.decoders.toMutableList()
        }

        fun addDecoder(decoder: ImageDecoder): Builder {
            decoders.add(decoder)
            return this
        }

        fun <T : Any> addFetcher(fetcher: Fetcher<T>, type: Class<T>): Builder {
            fetchers.add(fetcher to type)
            return this
        }

        fun <T : Any> addMapper(mapper: DataMapper<T, *>, type: Class<T>): Builder {
            mappers.add(mapper to type)
            return this
        }

        // toList copies again, so later calls on this builder do not reach a registry that was
        // already built.
        fun build() = ComponentRegistry(
            interceptors.toList(),
            mappers.toList(),
            fetchers.toList(),
            decoders.toList()
        )
    }

}

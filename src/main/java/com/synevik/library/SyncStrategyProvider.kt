/*
 * Supplies the data-sync strategy that fits the current incremental setting: an incremental
 * strategy or a full one, each built over the shared API client. A cached strategy is returned
 * only while its kind matches that setting.
 */
package com.synevik.library

internal class SyncStrategyProvider(
    private val logger: Logger,
    private val apiClient: ApiClient,
    dbHelper: DbHelper?,
    preferences: PreferencesStore?,
) {
    /**
     * Throws at construction if dbHelper or preferences is null.
     */
    private val settings = SyncSettings(logger, dbHelper!!, preferences!!)
    private var cachedStrategy: InfluenceDataSource? = null

    fun getStrategy(): InfluenceDataSource {
        return if (cachedStrategy != null) {
            resolveStrategy()
        } else {
            createStrategy()
        }
    }

    private fun resolveStrategy(): InfluenceDataSource {
        // Reuse requires the cached kind to match isIncremental; any mismatch or other subtype
        // leads to a new strategy being built.
        if (!settings.isIncremental && cachedStrategy is FullSyncStrategy) {
            return cachedStrategy!!
        }

        if (settings.isIncremental && cachedStrategy is IncrementalSyncStrategy) {
            return cachedStrategy!!
        }
        return createStrategy()
    }

    /**
     * Incremental mode wraps apiClient in MeasureSourcesRequest, and full mode wraps it in
     * OutcomesMeasureClient.
     */
    private fun createStrategy(): BaseSyncStrategy {
        return if (settings.isIncremental) {
            val request = MeasureSourcesRequest(apiClient)
            IncrementalSyncStrategy(logger, settings, request)
        } else {
            val client = OutcomesMeasureClient(apiClient)
            FullSyncStrategy(logger, settings, client)
        }
    }
}

/*
 * Wraps an OkHttp RealConnectionPool, built either directly or from an idle-connection limit and a
 * keep-alive time. The no-argument form keeps 5 idle connections alive for 5 minutes, and getPool
 * hands the pool back out.
 */
package com.synevik.library

import java.util.concurrent.TimeUnit
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

class OkHttpConnectionPool(private val pool: RealConnectionPool) {

    constructor(
        maxIdleConnections: Int,
        keepAliveDuration: Long,
        timeUnit: TimeUnit
    ) : this(
        RealConnectionPool(
            taskRunner = TaskRunner.INSTANCE,
            maxIdleConnections = maxIdleConnections,
            keepAliveDuration = keepAliveDuration,
            timeUnit = timeUnit
        )
    )

    constructor() : this(
        maxIdleConnections = 5,
        keepAliveDuration = 5,
        timeUnit = TimeUnit.MINUTES
    )

    fun getPool(): RealConnectionPool = pool

}

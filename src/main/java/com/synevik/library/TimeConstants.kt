/*
 * Exposes one day in milliseconds, 86,400,000, computed once.
 */
package com.synevik.library

import java.util.concurrent.TimeUnit

private val DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
internal val dayMillis get() = DAY_MILLIS

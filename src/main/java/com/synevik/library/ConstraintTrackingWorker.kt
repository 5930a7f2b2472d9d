/*
 * Holds a prefixed log tag and two private helpers that complete a worker-result SettableFuture
 * with failure or retry and return what set reports.
 */
package com.synevik.library

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

private val TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr")

private fun SettableFuture<ListenableWorker.Result>.setFailed(): Boolean =
    set(ListenableWorker.Result.failure())

private fun SettableFuture<ListenableWorker.Result>.setRetry(): Boolean =
    set(ListenableWorker.Result.retry())

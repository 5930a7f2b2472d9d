package com.synevik.library

import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Result of an operation on a channel: either a value or a failure.
 * A failure caused by closing the channel holds the closing cause.
 *
 * @param E the type of element that is transferred by the channel.
 */
@JvmInline
public value class ChannelResult<out E : Any?>
/**
 * Holds either the raw value or a Failed marker. Anything that is not a Failed counts as success,
 * including null.
 */
@PublishedApi
internal constructor(private val holder: Any?) {
    /**
     * Returns `true` if this instance holds a value rather than a failure.
     */
    val isSuccess: Boolean
        get() = holder !is Failed

    /**
     * Returns `true` if this instance represents a closed channel.
     */
    val isClosed: Boolean
        get() = holder is Closed

    /**
     * Returns the held value, or `null` if this instance represents a failure.
     */
    @Suppress("UNCHECKED_CAST")
    val getOrNull: E?
        get() = if (holder is Failed) null else holder as E

    /**
     * Returns the held value. On a failure, throws the closing cause if there is one,
     * otherwise an [IllegalStateException].
     */
    @Suppress("UNCHECKED_CAST")
    fun getOrThrow(): E {
        // A Closed result with a cause rethrows that same cause. Plain failures and closes without
        // a cause throw IllegalStateException instead.
        if (holder is Failed) throw if (holder is Closed && holder.cause != null) holder.cause else IllegalStateException("Trying to call 'getOrThrow' on a failed channel result: $holder")
        return holder as E
    }

    /**
     * Returns the closing cause if this instance represents a closed channel,
     * otherwise `null`.
     */
    val exceptionOrNull: Throwable?
        get() = if (holder is Closed) holder.cause else null

    /**
     * Failure caused by closing the channel, with an optional [cause].
     */
    internal class Closed(
        @JvmField val cause: Throwable?
    ) : Failed() {
        /**
         * Two Closed results are equal when their causes are equal, so two results from
         * closed(null) compare equal.
         */
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        override fun hashCode(): Int = cause.hashCode() ?: 0
        override fun toString(): String = "Closed($cause)"
    }

    /**
     * Marker for a failed result.
     */
    internal open class Failed {
        /**
         * Closed overrides this, so only the shared failure marker prints as plain "Failed".
         */
        override fun toString() = "Failed"
    }

    /**
     * Companion object for [ChannelResult] class that contains its constructor functions
     * [success], [closed], and [failed].
     */
    @InternalCoroutinesApi
    companion object {

        /**
         * Returns an instance that represents a successful channel send or receive operation
         * with the specified [value].
         */
        @Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
        @InternalCoroutinesApi
        public fun <E> success(value: E): ChannelResult<E> = ChannelResult(value)

        /**
         * Returns an instance that represents a failed channel result
         * with the specified closing [cause].
         */
        @Suppress("UNCHECKED_CAST")
        @InternalCoroutinesApi
        public fun <E> closed(cause: Throwable?): ChannelResult<E> = ChannelResult(Closed(cause))

        /**
         * Returns an instance that represents a failed channel result without closing cause.
         */
        @Suppress("UNCHECKED_CAST")
        @InternalCoroutinesApi
        public fun <E> failed(): ChannelResult<E> = ChannelResult(FAILED)

        /**
         * A single shared instance, so every result from failed() holds the same marker.
         */
        private val FAILED: Failed = Failed()
    }

    /**
     * Closed results print as Closed(cause). A plain failure takes the else branch and prints as
     * Value(Failed).
     */
    public override fun toString(): String =
        when (holder) {
            is Closed -> holder.toString() // Closed
            else -> "Value($holder)" // Value
        }

}

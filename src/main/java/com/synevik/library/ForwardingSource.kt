/*
 * Wraps another okio Source and passes reads, closing and timeout through to it unchanged, so
 * subclasses override only the calls they want to change.
 */
package com.synevik.library

import java.io.IOException
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import okio.Buffer
import okio.Source
import okio.Timeout

/**
 * A source that forwards all calls to another source.
 */
abstract class ForwardingSource(
    /** [Source] instance to which this instance is delegating. */
    @get:JvmName("delegate")
    val delegate: Source
) : Source {

    /**
     * ERROR level stops Kotlin code from calling this. The JvmName keeps it apart from the
     * property getter, which is also named delegate on the JVM.
     */
    @JvmName("-deprecated_delegate")
    @Deprecated(
        message = "moved to val",
        replaceWith = ReplaceWith(expression = "delegate"),
        level = DeprecationLevel.ERROR
    )
    fun delegate(): Source = delegate

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long = delegate.read(sink, byteCount)

    @Throws(IOException::class)
    override fun close() {
        delegate.close()
    }

    override fun timeout(): Timeout = delegate.timeout()

    /**
     * E.g. a subclass named Foo prints Foo(...) with the delegate's own text inside.
     */
    override fun toString(): String = "${javaClass.simpleName}($delegate)"
}

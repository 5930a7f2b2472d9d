/*
 * Holds a ResultPayload; the code argument is not kept as a property.
 */
package com.synevik.library

internal class DataEnvelope(
    code: Int,
    val data: ResultPayload,
)

package com.synevik.library

/**
 * The file types a customer may attach when the host sets none (HCOptions.Builder.setMimeTypes).
 */
internal object DefaultMimeTypes {

    private val types = listOf(
        "image/*",
        "application/pdf",
        "text/plain",
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "application/zip"
    )

    fun asArray(): Array<String> = types.toTypedArray()
}

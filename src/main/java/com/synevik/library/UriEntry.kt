package com.synevik.library

/**
 * A UriBase entry with a kind number that only the full constructor sets.
 */
class UriEntry : UriBase {
    var kind: Int = 0
        private set

    constructor(
        id: Int,
        text: String?,
        description: String?,
        kind: Int,
        uriPath: String
    ) : super(id, text, description, uriPath) {
        this.kind = kind
    }

    constructor() : super(0, null, null)

    /**
     * Equality looks at id alone, so entries with the same id but different kind or text count as
     * equal, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UriEntry) return false
        return id == other.id
    }

    override fun hashCode(): Int = id
}

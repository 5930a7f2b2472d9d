package com.synevik.library

import org.json.JSONException
import org.json.JSONObject

/**
 * Pairs an optional direct and indirect outcome body and writes them out as JSON. Both setters
 * return this, so calls can be chained.
 */
class OsOutcomeSource(var directBody: OutcomeBody?, var indirectBody: OutcomeBody?) {
    override fun toString(): String {
        return "OSOutcomeSource{" +
                "directBody=" + directBody +
                ", indirectBody=" + indirectBody +
                '}'
    }

    fun setDirectBody(directBody: OutcomeBody?): OsOutcomeSource {
        this.directBody = directBody
        return this
    }

    fun setIndirectBody(indirectBody: OutcomeBody?): OsOutcomeSource {
        this.indirectBody = indirectBody
        return this
    }

    /**
     * A null body leaves out its key, so with both null the result is an empty object; it throws
     * JSONException if a body's own toJson does.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        directBody?.also {
            put("direct", it.toJson())
        }

        indirectBody?.also {
            put("indirect", it.toJson())
        }
    }
}

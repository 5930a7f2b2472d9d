/*
 * Describes one element of a form: its kind, an optional attribute, a key, entered text, whether
 * it is required, a line limit and a subtitle. The hint comes either as a string or as a string
 * resource, depending on which constructor is used. ElementType is read and written by Gson
 * through its serialized names and also carries integer codes. Attribute values map back to the
 * enum with a fallback.
 */
package com.synevik.library

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName

internal class FormField() {

    var type = ElementType.INPUT
    var attribute: Attribute? = null
    /**
     * Defaults to one line; the constructors pass their argument through unchanged, including
     * null.
     */
    var maxLines: Int? = 1
    @StringRes
    var hintRes: Int? = null
    var required = false

    var subtitle: String? = null

    /**
     * Settable only inside the class, so only the string-hint constructor sets it; the resource
     * constructor leaves it null and sets hintRes instead.
     */
    var hint: String? = null
        private set

    var key: String = ""
    var text: String? = null

    constructor(
        hint: String,
        key: String,
        required: Boolean,
        maxLines: Int?,
        subtitle: String?
    ) : this() {
        this.hint = hint
        this.key = key
        this.required = required
        this.maxLines = maxLines
        this.subtitle = subtitle
    }

    constructor(
        @StringRes hintRes: Int,
        key: String,
        required: Boolean,
        maxLines: Int?,
        subtitle: String?
    ) : this() {
        this.hintRes = hintRes
        this.key = key
        this.required = required
        this.maxLines = maxLines
        this.subtitle = subtitle
    }

    /**
     * Leaves key empty and both hint fields null.
     */
    constructor(type: ElementType, required: Boolean = false) : this() {
        this.type = type
        this.required = required
    }

    enum class ElementType(val code: Int) {
        /**
         * Gson uses these string names, not the integer codes.
         */
        @SerializedName("title")
        TITLE(0),
        @SerializedName("input")
        INPUT(1),
        @SerializedName("button")
        BUTTON(2),
        @SerializedName("department_picker")
        DEPARTMENT_PICKER(3),
        @SerializedName("gdpr_checkbox")
        GDPR_CHECKBOX(4);

        /**
         * DEPARTMENT_PICKER counts as both title-like and input-like.
         */
        fun isTitleLike() = this == TITLE || this == DEPARTMENT_PICKER

        fun isInputLike() =
            this == INPUT ||
                    this == GDPR_CHECKBOX ||
                    this == DEPARTMENT_PICKER

        companion object {
            /**
             * Unknown codes fall back to INPUT, e.g. fromCode(7) gives INPUT.
             */
            fun fromCode(code: Int): ElementType {
                return values().firstOrNull { it.code == code } ?: INPUT
            }
        }
    }

    enum class Attribute(val value: String) {

        OTHER(""),
        DEPARTMENT("department"),
        NAME("name"),
        EMAIL("email"),
        COMPANY("company"),
        PHONE("phone");

        companion object {
            /**
             * Exact, case-sensitive match with OTHER as the fallback; e.g. "Email" gives OTHER.
             */
            fun fromValue(value: String): Attribute {
                return values().firstOrNull {
                    it.value == value
                } ?: OTHER
            }
        }
    }
}

/*
 * Gson-serialised set of customer contact fields plus free-form custom data. It can be built field
 * by field or copied from an HCUser. Equality and hashing cover all six fields, and null fields
 * count as equal to each other.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import com.synevik.library.core.models.user.HCUser

internal class CustomerAttributes(
    phone: String? = null,
    email: String? = null,
    name: String? = null,
    company: String? = null,
    userId: String? = null,
    customData: Map<String, Any?>? = null
) {

    /**
     * The constructor parameters feed private backing fields, so after construction only userId
     * can be read from outside, while Gson still writes every field under its annotated key.
     */
    @SerializedName("phone")
    private var phone: String? = phone

    @SerializedName("email")
    private var email: String? = email

    @SerializedName("name")
    private var name: String? = name

    @SerializedName("company")
    private var company: String? = company

    /**
     * Written out as "user_id". Other code can read it, but only this class can change it.
     */
    @SerializedName("user_id")
    var userId: String? = userId
        private set

    /**
     * Written out as "custom_data". The map is stored as passed, not copied, and may hold null
     * values.
     */
    @SerializedName("custom_data")
    private var customData: Map<String, Any?>? = customData

    /**
     * Copies the six matching properties from the user in the same order as the primary
     * constructor's parameters.
     */
    constructor(user: HCUser) : this(user.phone, user.email, user.name, user.company, user.userId, user.customData)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomerAttributes) return false
        if (phone != other.phone) return false
        if (email != other.email) return false
        if (name != other.name) return false
        if (company != other.company) return false
        if (userId != other.userId) return false
        if (customData != other.customData) return false

        return true
    }

    /**
     * Each null field contributes 0, so an instance whose fields are all null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = phone?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (customData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NDeviceCustomerAttributes(phone=$phone, email=$email, name=$name, company=$company, userId=$userId, customData=$customData)"
    }
}

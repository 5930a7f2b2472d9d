/*
 * Holds a user profile as a Gson-mapped model and turns it into the nested map sent as a request
 * body. Instances come from Builder, either blank or seeded from an existing user, or from
 * fromMap, which splits known keys from custom data. On those paths firedTriggers, firstSeen,
 * referrer and source stay null and blocked is false. toHashMap wraps the attributes under data,
 * and getAttributesMap reads them back. merge copies non-null values from another user onto this
 * one in place.
 */
package com.synevik.library.core.models.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class HCUser private constructor(
    @SerializedName("company")
    var company: String?,

    @SerializedName("custom_data")
    var customData: Map<String, Any?>?,

    @SerializedName("email")
    var email: String?,

    @SerializedName("firedTriggers")
    var firedTriggers: List<String>?,

    @SerializedName("first_seen")
    var firstSeen: String?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("phone")
    var phone: String?,

    @SerializedName("referrer")
    var referrer: String?,

    @SerializedName("source")
    var source: String?,

    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("blocked")
    var blocked: Boolean?,
) {

    /**
     * Holds -1 for instances made through the constructors; Gson fills it from the "id" field.
     */
    @SerializedName("id")
    var serverId: Int = -1

    /**
     * Because blocked starts false and the other unset fields are null, a user built with no
     * values passes isEmpty.
     */
    private constructor(builder: Builder) : this(
        builder.company,
        builder.customData,
        builder.email,
        null,
        null,
        builder.name,
        builder.phone,
        null,
        null,
        builder.userId,
        false
    )

    /**
     * user_id, name, email and company are always present, even when null; phone and custom_data
     * are added only when set. Shape: {data={attributes={...}, type=customer}}.
     */
    fun toHashMap(): HashMap<String, Any> {
        val attributes = hashMapOf<String, Any?>(
            "user_id" to userId,
            "name" to name,
            "email" to email,
            "company" to company
        )
        phone?.let { attributes["phone"] = it }
        customData?.let { attributes["custom_data"] = it }

        val data = hashMapOf<String, Any>(
            "attributes" to attributes,
            "type" to "customer"
        )

        return hashMapOf<String, Any>("data" to data)
    }

    /**
     * Mutates and returns this same instance, and a null field in user never clears an existing
     * value. Custom data is combined with plus, so the incoming value wins on a duplicate key:
     * {a=1, b=2} merged with {b=3} gives {a=1, b=3}. userId, blocked and the other server fields
     * are not copied.
     */
    fun merge(user: HCUser): HCUser = this.apply {
        user.name?.let { this.name = it }
        user.email?.let { this.email = it }
        user.phone?.let { this.phone = it }
        user.company?.let { this.company = it }
        user.customData?.let { customData ->
            this.customData?.let { this.customData = it + customData }
                ?: run { this.customData = customData }
        }
    }

    @Keep
    class Builder @JvmOverloads constructor(val user: HCUser? = null) {

        var customData: Map<String, Any?>? = null
        var email: String? = null
        var name: String? = null
        var phone: String? = null
        var company: String? = null
        var userId: String? = null

        init {
            if (user != null) {
                customData = user.customData
                email = user.email
                name = user.name
                phone = user.phone
                company = user.company
                userId = user.userId
            }
        }

        fun withCustomData(value: Map<String, Any?>?) = apply {
            this.customData = value
        }

        fun withEmail(value: String) = apply {
            this.email = value
        }

        fun withName(value: String) = apply {
            this.name = value
        }

        fun withPhone(value: String) = apply {
            this.phone = value
        }

        fun withCompany(value: String) = apply {
            this.company = value
        }

        fun withUserId(value: String) = apply {
            this.userId = value
        }

        fun build() = HCUser(this)
    }

    /**
     * blocked set to false counts as empty, so the Builder default keeps a blank user empty;
     * serverId is not checked.
     */
    fun isEmpty() = company == null
            && email == null
            && customData == null
            && firedTriggers == null
            && firstSeen == null
            && name == null
            && phone == null
            && referrer == null
            && source == null
            && userId == null
            && (blocked == null || blocked == false)

    /**
     * Rebuilds the full body through toHashMap and unwraps it. The casts are unchecked, and as?
     * yields null instead of throwing on a mismatch.
     */
    fun getAttributesMap(): Map<String, Any>? {
        val data = this@HCUser.toHashMap()["data"]
        val attributes = (data as? Map<String, Any>)?.get("attributes")
        return attributes as? Map<String, Any>
    }

    companion object {

        @JvmStatic
        fun createEmpty(): HCUser = Builder().build()

        /**
         * Removes the four known keys from the caller's map, so the argument is changed, and every
         * remaining key becomes custom data. A user_id key also lands in custom data, because
         * userId is never set here. Example: {name=N, plan=p} gives name N and customData
         * {plan=p}. customData is set even when it is an empty map, so the result is never
         * isEmpty.
         */
        fun fromMap(data: MutableMap<String, String>): HCUser {
            val name = data.get("name")
            data.remove("name")

            val email = data.get("email")
            data.remove("email")

            val phone = data.get("phone")
            data.remove("phone")

            val company = data.get("company")
            data.remove("company")

            // Remaining entries become custom data
            val customData = HashMap<String, Any?>()

            val keys = data.keys

            for (key in keys) {
                customData.put(key, data.get(key))
            }

            val userBuilder = HCUser.Builder()
            name?.let { userBuilder.withName(it) }
            email?.let { userBuilder.withEmail(it) }
            phone?.let { userBuilder.withPhone(it) }
            company?.let { userBuilder.withCompany(it) }
            userBuilder.withCustomData(customData)

            val user = userBuilder.build()
            return user
        }

    }

    /**
     * blocked and serverId are left out of the text.
     */
    override fun toString(): String {
        return "HCUser(company=$company, customData=$customData, email=$email, firedTriggers=$firedTriggers, firstSeen=$firstSeen, name=$name, phone=$phone, referrer=$referrer, source=$source, userId=$userId)"
    }

}

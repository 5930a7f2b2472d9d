/*
 * Holds a user profile as private mutable fields behind getter and setter methods. It is built
 * either from named constructor values or from an HCUser, and it derives display labels from the
 * name, the generated name and the server id. It passes between Android components as a
 * Parcelable: writeToParcel and UserParcelCreator must keep the same field order, with booleans as
 * 1/0 ints and nullable objects behind a presence flag. equals, hashCode and toString cover every
 * constructor property but not the in-memory avatar drawable, and the companion maps an integer to
 * an avatar colour.
 */
package com.synevik.library

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.synevik.library.core.models.user.HCUser

/**
 * The primary constructor takes every parcelled property with a default (serverId -1, isDisabled
 * true, isVisible true), and it is what UserParcelCreator calls with values read back from a
 * parcel. isHidden and avatarRes have no setter, so only this constructor sets them.
 */
class AgentProfile(
    private var serverId: Int = -1,
    private var deviceId: Int = 0,
    private var name: String? = null,
    private var telegramUsername: String? = null,
    private var telegramBotUsername: String? = null,
    private var shortName: String = "?",
    private var countryCode: String? = null,
    private var countryName: String? = null,
    private var city: String? = null,
    private var avatar: String? = null,
    @DrawableRes private var avatarRes: Int = 0,
    private var email: String? = null,
    @ColorInt private var avatarColor: Int = 0,
    private var isUnsubscribed: Boolean = false,
    private var isBlocked: Boolean = false,
    private var isVisible: Boolean = true,
    private var isDisabled: Boolean = true,
    private var isOnline: Boolean = false,
    private var hasChats: Boolean = false,
    private var isTeam: Boolean = false,
    private var generatedName: String? = null,
    private var location: ChatAttachment? = null,
    private var isHidden: Boolean = false,
    private var isVisibleInChats: Boolean = false,
    private var lastOpenedChatId: Int? = null
) : Parcelable {

    /**
     * Kept in memory only: it is not a constructor property, so writeToParcel, equals, hashCode
     * and toString all skip it, and a parcel round trip gives a profile with this null.
     */
    private var avatarDrawable: Drawable? = null

    /**
     * Copies serverId, name and email from the HCUser and derives shortName from the name. Every
     * other property keeps its primary-constructor default, for example deviceId 0 and isDisabled
     * true.
     */
    constructor (customer: HCUser) : this() {
        serverId = customer.serverId
        // A null HCUser name becomes an empty string. getDisplayName then returns "" rather than
        // falling back to generatedName or serverId, because its elvis chain only skips null.
        name = customer.name ?: ""
        // The !! cannot fail, since the line above has just assigned a non-null value.
        shortName = name!!.getInitials()
        email = customer.email
    }

    fun getAvatar(): String? {
        return avatar
    }

    /**
     * Writes serverId, the value returned by getServerId, written first to the parcel and used as
     * the last display-name fallback.
     */
    fun setId(id: Int) {
        this.serverId = id
    }

    fun getCountryCode(): String? {
        return countryCode
    }

    fun getCountryName(): String? {
        return countryName
    }

    fun getServerId(): Int {
        return serverId
    }

    fun getName(): String? {
        return name
    }

    fun getShortName(): String {
        return shortName
    }

    fun setAvatar(avatar: String?) {
        this.avatar = avatar
    }

    fun setCity(city: String?) {
        this.city = city
    }

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
    }

    fun setCountryName(countryName: String?) {
        this.countryName = countryName
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setOnline(online: Boolean) {
        isOnline = online
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setShortName(shortName: String) {
        this.shortName = shortName
    }

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    fun setAvatarColor(avatarColor: Int) {
        this.avatarColor = avatarColor
    }

    fun getAvatarColor(): Int {
        return avatarColor
    }

    fun isDisabled(): Boolean {
        return isDisabled
    }

    fun setBlocked(blocked: Boolean) {
        isBlocked = blocked
    }

    fun setDeviceId(deviceId: Int) {
        this.deviceId = deviceId
    }

    fun setDisabled(disabled: Boolean) {
        isDisabled = disabled
    }

    fun setHasChats(hasChats: Boolean) {
        this.hasChats = hasChats
    }

    fun setGeneratedName(generatedName: String?) {
        this.generatedName = generatedName
    }

    fun setTelegramUsername(telegramUsername: String?) {
        this.telegramUsername = telegramUsername
    }

    fun setTelegramBotUsername(telegramBotUsername: String?) {
        this.telegramBotUsername = telegramBotUsername
    }

    fun setTeam(team: Boolean) {
        isTeam = team
    }

    fun setUnsubscribed(unsubscribedFromEmails: Boolean) {
        this.isUnsubscribed = unsubscribedFromEmails
    }

    fun setVisibleInChats(visibleInChats: Boolean) {
        this.isVisibleInChats = visibleInChats
    }

    fun setLocation(location: ChatAttachment?) {
        this.location = location
    }

    fun getFirstName(): String? {
        // Copied to a local val so the smart cast to non-null after the blank check works, which a
        // var property would not allow.
        val name = name

        if (name.isNullOrBlank()) return null

        // Splits on single spaces only: "Ann Lee" gives "Ann", while " Ann" gives "" because the
        // leading space yields an empty first piece.
        return name.split(" ").firstOrNull()
    }

    fun getShortLabel(displayCustomName: Boolean = true): String {
        // Takes the first space-separated word of the display name. With name null, generatedName
        // "Blue Fox" gives "Blue" by default; with displayCustomName false and serverId 42 it
        // gives "42".
        return getDisplayName(displayCustomName).split(" ").firstOrNull() ?: ""
    }

    fun setAvatarDrawable(drawable: Drawable?) {
        avatarDrawable = drawable
    }

    fun getAvatarDrawable(): Drawable? {
        return avatarDrawable
    }

    fun setLastOpenedChatId(lastOpenedChatId: Int?) {
        this.lastOpenedChatId = lastOpenedChatId
    }

    // Falls back to the generated name (only when allowed) and finally to the id.
    fun getDisplayName(displayCustomName: Boolean): String {
        // Example with name null, generatedName "Guest 7" and serverId 42: true returns "Guest 7"
        // and false returns "42". A non-null name, even an empty one, wins in both branches.
        return if (displayCustomName) name ?: generatedName ?: serverId.toString()
                else name ?: serverId.toString()
    }

    fun isOnline(): Boolean {
        return isOnline
    }

    fun isVisible(): Boolean {
        return isVisible
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object AvatarPalette {
        @JvmField
        val CREATOR : Parcelable.Creator<AgentProfile> = UserParcelCreator()

        // Picks one of twelve avatar colours; indices outside the palette give 0.
        fun colorAt(colorIndex: Int): Int {
            val palette = arrayOf(
                    Color.parseColor("#1abc9c"),
                    Color.parseColor("#2ecc71"),
                    Color.parseColor("#3d9cdc"),
                    Color.parseColor("#f1c516"),
                    Color.parseColor("#e68127"),
                    Color.parseColor("#e75142"),
                    Color.parseColor("#374c61"),
                    Color.parseColor("#17b8ee"),
                    Color.parseColor("#ec6988"),
                    Color.parseColor("#9e5eb8"),
                    Color.parseColor("#6a67ce"),
                    Color.parseColor("#e03030"))
            // The remainder keeps the sign of colorIndex: 14 gives 2 and so the third entry, but
            // -1 gives -1, which fails the range check below.
            val index = colorIndex % 12
            return if (index in 0..palette.lastIndex) {
                palette[index]
            } else {
                Color.TRANSPARENT
            }
        }
    }

    override fun writeToParcel(out : Parcel, flags : Int) {
        // Fields are written in a fixed order that createFromParcel reads back one for one.
        // Adding, removing or reordering a write without the matching read shifts every later
        // value.
        out.writeInt(serverId)
        out.writeInt(deviceId)
        out.writeString(name)
        out.writeString(telegramUsername)
        out.writeString(telegramBotUsername)
        out.writeString(shortName)
        out.writeString(countryCode)
        out.writeString(countryName)
        out.writeString(city)
        out.writeString(avatar)
        out.writeInt(avatarRes)
        out.writeString(email)
        out.writeInt(avatarColor)
        // Booleans are stored as ints, 1 for true and 0 for false, and are read back as != 0.
        out.writeInt(if (isUnsubscribed) 1 else 0)
        out.writeInt(if (isBlocked) 1 else 0)
        out.writeInt(if (isVisible) 1 else 0)
        out.writeInt(if (isDisabled) 1 else 0)
        out.writeInt(if (isOnline) 1 else 0)
        out.writeInt(if (hasChats) 1 else 0)
        out.writeInt(if (isTeam) 1 else 0)
        out.writeString(generatedName)
        // A presence int comes before the nullable location: 0 means absent and nothing more
        // follows, while 1 means the ChatAttachment's own fields follow.
        if (location == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The attachment writes its fields inline, and the reader decodes them from the same
            // position with ChatAttachment's parcelize creator.
            location?.writeToParcel(out, flags)
        }
        out.writeInt(if (isHidden) 1 else 0)
        out.writeInt(if (isVisibleInChats) 1 else 0)
        // The same presence-flag scheme keeps null and an id of 0 apart: null writes 0, while 0
        // writes 1 and then 0.
        if (lastOpenedChatId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! holds because the null branch was handled above; smart casts do not apply to
            // a var property, so the compiler needs it.
            out.writeInt(lastOpenedChatId!!)
        }
    }


    class UserParcelCreator : Parcelable.Creator<AgentProfile> {
        /**
         * Kotlin evaluates named arguments in the order they appear at the call site, so this list
         * must follow the writes in writeToParcel, not the constructor's parameter order.
         * shortName is declared non-null, so writeToParcel never writes null for it and the !!
         * holds for parcels this class produced.
         */
        override fun createFromParcel(parcel: Parcel) = AgentProfile(
                serverId = parcel.readInt(),
                deviceId = parcel.readInt(),
                name = parcel.readString(),
                telegramUsername = parcel.readString(),
                telegramBotUsername = parcel.readString(),
                shortName = parcel.readString()!!,
                countryCode = parcel.readString(),
                countryName = parcel.readString(),
                city = parcel.readString(),
                avatar = parcel.readString(),
                avatarRes = parcel.readInt(),
                email = parcel.readString(),
                avatarColor = parcel.readInt(),
                isUnsubscribed = parcel.readInt() != 0,
                isBlocked = parcel.readInt() != 0,
                isVisible = parcel.readInt() != 0,
                isDisabled = parcel.readInt() != 0,
                isOnline = parcel.readInt() != 0,
                hasChats = parcel.readInt() != 0,
                isTeam = parcel.readInt() != 0,
                generatedName = parcel.readString(),
                location = if (parcel.readInt() == 0) null else parcelableCreator<ChatAttachment>().createFromParcel(parcel),
                isHidden = parcel.readInt() != 0,
                isVisibleInChats = parcel.readInt() != 0,
                lastOpenedChatId = if (parcel.readInt() == 0) null else parcel.readInt()
        )

        /**
         * Gives Parcel's array readers a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<AgentProfile?> = arrayOfNulls(size)
    }

    /**
     * Two profiles are equal only if all 25 constructor properties match. avatarDrawable is
     * ignored, and location is compared with ChatAttachment's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgentProfile) return false

        if (serverId != other.serverId) return false
        if (deviceId != other.deviceId) return false
        if (name != other.name) return false
        if (telegramUsername != other.telegramUsername) return false
        if (telegramBotUsername != other.telegramBotUsername) return false
        if (shortName != other.shortName) return false
        if (countryCode != other.countryCode) return false
        if (countryName != other.countryName) return false
        if (city != other.city) return false
        if (avatar != other.avatar) return false
        if (avatarRes != other.avatarRes) return false
        if (email != other.email) return false
        if (avatarColor != other.avatarColor) return false
        if (isUnsubscribed != other.isUnsubscribed) return false
        if (isBlocked != other.isBlocked) return false
        if (isVisible != other.isVisible) return false
        if (isDisabled != other.isDisabled) return false
        if (isOnline != other.isOnline) return false
        if (hasChats != other.hasChats) return false
        if (isTeam != other.isTeam) return false
        if (generatedName != other.generatedName) return false
        if (location != other.location) return false
        if (isHidden != other.isHidden) return false
        if (isVisibleInChats != other.isVisibleInChats) return false
        if (lastOpenedChatId != other.lastOpenedChatId) return false

        return true
    }

    /**
     * Folds the same fields as equals, in the same order, with multiplier 31; nulls add 0,
     * booleans add 1 or 0, and Int overflow wraps. Every field is mutable, so a setter call
     * changes the hash of an instance already stored in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = serverId
        result = 31 * result + deviceId
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (telegramUsername?.hashCode() ?: 0)
        result = 31 * result + (telegramBotUsername?.hashCode() ?: 0)
        result = 31 * result + shortName.hashCode()
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        result = 31 * result + (countryName?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + avatarRes
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + avatarColor
        result = 31 * result + (if (isUnsubscribed) 1 else 0)
        result = 31 * result + (if (isBlocked) 1 else 0)
        result = 31 * result + (if (isVisible) 1 else 0)
        result = 31 * result + (if (isDisabled) 1 else 0)
        result = 31 * result + (if (isOnline) 1 else 0)
        result = 31 * result + (if (hasChats) 1 else 0)
        result = 31 * result + (if (isTeam) 1 else 0)
        result = 31 * result + (generatedName?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (if (isHidden) 1 else 0)
        result = 31 * result + (if (isVisibleInChats) 1 else 0)
        result = 31 * result + (lastOpenedChatId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Lists the same fields that equals compares, with serverId labelled id; the drawable is
        // left out.
        return "HcUserModel(id=$serverId, deviceId=$deviceId, name=$name, " +
                "telegramUsername=$telegramUsername, " +
                "telegramBotUsername=$telegramBotUsername, shortName=$shortName, " +
                "countryCode=$countryCode, countryName=$countryName, " +
                "city=$city, avatar=$avatar, avatarRes=$avatarRes, " +
                "email=$email, avatarColor=$avatarColor, isUnsubscribed=$isUnsubscribed, " +
                "isBlocked=$isBlocked, isVisible=$isVisible, " +
                "isDisabled=$isDisabled, isOnline=$isOnline, hasChats=$hasChats, " +
                "isTeam=$isTeam, generatedName=$generatedName, location=$location, " +
                "isHidden=$isHidden, isVisibleInChats=$isVisibleInChats, " +
                "lastOpenedChatId=$lastOpenedChatId)"
    }
}

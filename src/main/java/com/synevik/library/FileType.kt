/*
 * A Parcelable file type with a name, extensions, an icon and a colour resource, identified by
 * name alone. The Parcel constructor must read fields in the order writeToParcel writes them:
 * name, colorRes, extensions.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

class FileType() : Parcelable {
    @ColorRes
    private var colorRes: Int = 0

    var name: String? = null
        private set
    var extensions: Array<String>? = null
        private set

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        colorRes = parcel.readInt()
        extensions = parcel.createStringArray()
    }

    constructor(name: String?, extensions: Array<String>, @DrawableRes iconRes: Int) : this() {
        this.name = name
        this.extensions = extensions
        this.iconRes = iconRes
    }

    @DrawableRes
    var iconRes: Int = 0
        private set
        get() {
            // A zero icon resource falls back to the generic unknown-file drawable.
            return if (field == 0) R.drawable.ic_hc_file_unknown else field
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as FileType
        // Two types with the same name are equal even if their extensions or icons differ, and a
        // null name equals only another null name.
        if (this.name == other.name) return true
        return false
    }

    override fun hashCode(): Int {
        // A null name hashes to 0, consistent with equals on two null names.
        return name.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(colorRes)
        parcel.writeStringArray(extensions)
    }

    override fun describeContents(): Int {
        return 0
    }

    class FileTypeCreator : Parcelable.Creator<FileType> {
        override fun createFromParcel(parcel: Parcel): FileType {
            return FileType(parcel)
        }

        override fun newArray(size: Int): Array<FileType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = FileTypeCreator()
    }
}

/*
 * Parcelable carrier of a tag's id, label and color, built from a CustomerTag or read back from a
 * Parcel.
 */
package com.synevik.library

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

internal class ItemStyle() : Parcelable {

    var id: Int = 0
    var label: String = ""

    @ColorInt
    var color: Int = 0

    /**
     * Must read in the order writeToParcel writes: id, label, color. A null label string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        label = parcel.readString().orEmpty()
        color = parcel.readInt()
    }

    constructor(item: CustomerTag) : this() {
        id = item.id
        label = item.label.orEmpty()
        // A null tag color falls back to a fixed default. A string that parseColor cannot read
        // throws IllegalArgumentException.
        color = Color.parseColor(item.color ?: "#878080")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(label)
        parcel.writeInt(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemStyle> {
        override fun createFromParcel(parcel: Parcel): ItemStyle {
            return ItemStyle(parcel)
        }

        override fun newArray(size: Int): Array<ItemStyle?> {
            return arrayOfNulls(size)
        }
    }
}

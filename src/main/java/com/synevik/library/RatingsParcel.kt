/*
 * Carries a KbRatings's value, count and total through a Parcel as three ints. writeToParcel and
 * the Parcel constructor must use the same order, value then count then total, or fields swap on
 * read. @JvmField exposes CREATOR as the static field Android looks up.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable

class RatingsParcel() : Parcelable {

  private var value: Int = 0
  private var count: Int = 0
  private var total: Int = 0

  constructor(ratings: KbRatings) : this() {
    value = ratings.value
    count = ratings.count
    total = ratings.total
  }

  constructor(parcel: Parcel) : this() {
    value = parcel.readInt()
    count = parcel.readInt()
    total = parcel.readInt()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    writeInt(value)
    writeInt(count)
    writeInt(total)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = RatingsCreator()
  }

  class RatingsCreator : Parcelable.Creator<RatingsParcel> {
    override fun createFromParcel(parcel: Parcel) = RatingsParcel(parcel)
    override fun newArray(size: Int) = arrayOfNulls<RatingsParcel>(size)
  }
}

/*
 * Parcelable media bucket that groups UriEntry items under a bucket id and a name, on top of
 * UriBase. Items come in through addItem or addItems, and the display name prefers the first
 * item's imageFile. Equality and hashing rest on the bucket id and the inherited path. Parcelling
 * appends timestamp, id and name after the superclass data. Because bucketId is read through its
 * getter, the all-photos value also counts as absent for equality, hashing and parcelling.
 */
package com.synevik.library

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class MediaBucket : UriBase {

    val items: MutableList<UriEntry> = ArrayList()
    internal var timestamp: Long = 0

    // The "all photos" bucket is reported without an id
    var bucketId: String? = null
        get() = if (field == "ALL_PHOTOS_BUCKET_ID") null else field

    var name: String? = null

    constructor()

    override fun describeContents() = 0

    internal fun addItem(
        reason: Int,
        path: String?,
        name: String?,
        dateAdded: Int,
        uriPath: String
    ) {
        items.add(UriEntry(reason, path, name, dateAdded, uriPath))
    }

    internal fun addItems(items: List<UriEntry>?) {
        // A null list throws NullPointerException here.
        this.items.addAll(items!!)
    }

    fun getDisplayName(): String? {
        return if (items.isNotEmpty()) {
            items[0].imageFile
        } else {
            // With no items, a missing name gives an empty string rather than null.
            name ?: ""
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaBucket) return false

        // Both ids must be non-null and non-blank; otherwise only the same instance is equal, so
        // two id-less buckets never match.
        val bucketsWithIds = bucketId != null && !bucketId!!.isBlank()
        val bucketsWithNames = other.bucketId != null && !other.bucketId!!.isBlank()
        if (bucketsWithIds && bucketsWithNames) {
            return TextUtils.equals(bucketId, other.bucketId) && path == other.path
        }

        return false
    }

    override fun hashCode(): Int {
        var hashCode = 0
        // TextUtils.isEmpty treats null and "" as empty, but a blank id such as " " still takes
        // the id branch.
        if (TextUtils.isEmpty(bucketId)) {
            if (!TextUtils.isEmpty(path)) {
                hashCode = path.hashCode()
            }
            return hashCode
        } else {
            hashCode = bucketId?.hashCode() ?: 0
            if (TextUtils.isEmpty(path)) {
                return hashCode
            }
        }
        // Example: id "a" (hash 97) and path "b" (hash 98) give 31 * 97 + 98 = 3105.
        return 31 * hashCode + path.hashCode()
    }

    /**
     * Reads in the order writeToParcel writes: superclass data, timestamp, bucketId, then name.
     */
    internal constructor(source: Parcel) : super(source) {
        timestamp = source.readLong()
        bucketId = source.readString()
        name = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(timestamp)
        // Written through the getter, so an all-photos bucket is parcelled with a null id and
        // reads back as null.
        dest.writeString(bucketId)
        dest.writeString(name)
    }

    /**
     * Named CREATOR so Android finds the static CREATOR field that Parcel uses to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<MediaBucket> {
        override fun createFromParcel(source: Parcel): MediaBucket {
            return MediaBucket(source)
        }

        override fun newArray(size: Int): Array<MediaBucket?> {
            return arrayOfNulls(size)
        }
    }
}

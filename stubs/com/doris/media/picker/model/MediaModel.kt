// Stand-in for the media picker library's media item (com.doris.media.picker.model.MediaModel): one file found on the device's shared storage.
package com.doris.media.picker.model

import android.os.Parcel
import android.os.Parcelable

class MediaModel(
    var path: String = "",
    var name: String = "",
    /** 1 image, 2 video, 3 audio */
    var type: Int = 1,
    var size: Long = 0L,
    var lastModifed: Long = 0L,
    /** milliseconds */
    var duration: Long = 0L
) : Parcelable {

    /** Duration as text, by the app's one duration formatter. */
    val durationTransform: String
        get() = com.velvelix.zhuo.das.util.MediaUtils.formatTime(duration)

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(),
        parcel.readLong(), parcel.readLong(), parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeLong(size)
        parcel.writeLong(lastModifed)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    /** The same file is the same item, also after passing through an Intent. */
    override fun equals(other: Any?): Boolean = other is MediaModel && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "MediaModel($path)"

    companion object CREATOR : Parcelable.Creator<MediaModel> {
        override fun createFromParcel(parcel: Parcel): MediaModel = MediaModel(parcel)
        override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
    }
}

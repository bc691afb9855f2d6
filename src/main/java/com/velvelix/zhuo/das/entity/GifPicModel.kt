/*
 * Pairs a mutable path with a fixed flag and sends both through a Parcel. Identity rests on flag
 * alone, so equality and hashing ignore the path and stay stable if the path changes.
 */
package com.velvelix.zhuo.das.entity

import android.os.Parcel
import android.os.Parcelable

class GifPicModel(var path: String, private val flag: String) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, path then flag; a null string read back
     * becomes an empty one.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "") {
    }

    /**
     * Equal only when the classes and flags match, whatever the paths.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as GifPicModel
        if (flag != other.flag) return false
        return true
    }

    override fun hashCode(): Int {
        return flag.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GifPicModel> {
        override fun createFromParcel(parcel: Parcel): GifPicModel {
            return GifPicModel(parcel)
        }

        override fun newArray(size: Int): Array<GifPicModel?> {
            return arrayOfNulls(size)
        }
    }

}

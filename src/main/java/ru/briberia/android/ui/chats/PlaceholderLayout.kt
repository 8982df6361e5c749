/*
 * Lists the three placeholder variants as a Parcelable enum so one can travel as a navigation
 * argument; each is written by constant name and restored with valueOf, so renaming a constant
 * breaks restoring saved parcels.
 */
package ru.briberia.android.ui.chats

import android.os.Parcel
import android.os.Parcelable

enum class PlaceholderLayout: Parcelable {
    MessagesLocked, UndersideLocked, UndersideLimitReached;

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    class Creator: Parcelable.Creator<PlaceholderLayout> {
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<PlaceholderLayout?> = arrayOfNulls<PlaceholderLayout>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PlaceholderLayout> = Creator()
    }
}

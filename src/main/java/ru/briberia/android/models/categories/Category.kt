package ru.briberia.android.models.categories

import android.os.Parcel
import android.os.Parcelable
import ru.briberia.android.ui.categories.Nameable

/**
 * Category of secrets. Equal ids mean the same category. `active` tells whether the user's feed
 * shows it (categories to edit only).
 */
open class Category @JvmOverloads constructor(
    @JvmField val id: Int = 0,
    name: String? = "",
    @JvmField val private: Boolean = false,
) : Parcelable, Nameable {

    /** Rows made without a name (the header of the feed settings list) get an empty one. */
    @JvmField
    val name: String = name.orEmpty()

    @JvmField
    var active: Boolean = false

    override fun getName(): String = name

    override fun equals(other: Any?) = other is Category && other.id == id

    override fun hashCode() = id

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeByte(if (private) 1 else 0)
        dest.writeByte(if (active) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel) =
                Category(source.readInt(), source.readString().orEmpty(), source.readByte() != 0.toByte())
                    .apply { active = source.readByte() != 0.toByte() }

            override fun newArray(size: Int) = arrayOfNulls<Category>(size)
        }
    }
}

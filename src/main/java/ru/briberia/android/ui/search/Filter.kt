/*
 * Holds the optional category chosen as a search filter and writes it to a Parcel by hand. Creator
 * rebuilds it with Filter's class loader, and the @JvmField CREATOR is the static field Android
 * looks up when unparcelling.
 */
package ru.briberia.android.ui.search

import android.os.Parcel
import android.os.Parcelable
import ru.briberia.android.models.categories.Category

data class Filter(val category: Category?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(category, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Filter> {
        override fun createFromParcel(source: Parcel): Filter {
            return Filter(source.readParcelable(Filter::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = Creator()
    }
}

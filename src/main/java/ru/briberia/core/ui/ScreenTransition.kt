/*
 * Models the screen transitions as a sealed Parcelable hierarchy, so a chosen transition can
 * travel inside a Bundle or Intent. Five singleton objects hand-write their parcel code: each
 * writes one placeholder int, and its CREATOR reads that int back and returns the same object
 * instance. Because of this, identity checks still hold after unparceling. ContainerTransform is
 * instead parcelized by the kotlinx plugin from transitionName alone. Its shared view sits behind
 * a weak reference that is not parceled, so it must be assigned after creation and is absent after
 * a parcel round trip.
 */
package ru.briberia.core.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

sealed class ScreenTransition : Parcelable {
    object None : ScreenTransition() {
        @JvmField
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(source: Parcel): None {
                // Consumes the int written by writeToParcel so the parcel's read position stays
                // aligned. It returns the existing singleton rather than building a new object.
                source.readInt() // dummy
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes exactly one int, which createFromParcel reads back. Both sides must change
            // together or later values in the parcel are misread.
            dest.writeInt(1) // dummy
        }

        override fun describeContents(): Int = 0
    }

    object Fade : ScreenTransition() {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Fade> {
            override fun createFromParcel(source: Parcel): Fade {
                source.readInt() // dummy
                return Fade
            }

            override fun newArray(size: Int): Array<Fade?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // dummy
        }

        override fun describeContents(): Int = 0
    }

    object FadeThrough : ScreenTransition() {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FadeThrough> {
            override fun createFromParcel(source: Parcel): FadeThrough {
                source.readInt() // dummy
                return FadeThrough
            }

            override fun newArray(size: Int): Array<FadeThrough?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // dummy
        }

        override fun describeContents(): Int = 0
    }

    object Slide : ScreenTransition() {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Slide> {
            override fun createFromParcel(source: Parcel): Slide {
                source.readInt() // dummy
                return Slide
            }

            override fun newArray(size: Int): Array<Slide?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // dummy
        }

        override fun describeContents(): Int = 0
    }

    object SharedAxisZ : ScreenTransition() {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SharedAxisZ> {
            override fun createFromParcel(source: Parcel): SharedAxisZ {
                source.readInt() // dummy
                return SharedAxisZ
            }

            override fun newArray(size: Int): Array<SharedAxisZ?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1) // dummy
        }

        override fun describeContents(): Int = 0
    }

    @Parcelize
    data class ContainerTransform(val transitionName: String) : ScreenTransition() {
        /**
         * Declared outside the constructor, so it is neither parceled nor part of equals or
         * hashCode. Reading it before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var sharedViewReference: WeakReference<*>

        /**
         * Yields null once the referenced view has been garbage-collected. The cast throws if the
         * reference holds something that is not a View.
         */
        fun getSharedView(): View? = sharedViewReference.get() as View?
    }
}

/*
 * Feed entry for an underside secret that carries vote state, shown with one row layout and passed
 * between components as a Parcelable. It clips long notes the same way as a regular secret and
 * caches the clipped text. Fields are written to a Parcel in the same order the parcel constructor
 * reads them back.
 */
package ru.briberia.android.models.feed

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient
import ru.briberia.android.R
import ru.briberia.android.models.FeedItem

class UndersideSecret(
        val type: String,
        val id: Int,
        val note: String,
        @SerializedName("underside_can_vote") var undersideCanVote: Boolean = false,
        @SerializedName("underside_vote_result") var undersideVoteResult: String? = null
) : FeedItem(), Parcelable {

    @Transient
    private var _clippedNote: CharSequence? = null

    override val itemViewType: Int get() = R.layout.item_underside_secret

    fun isNeedToClipNote(): Boolean = note.length > 750

    fun getNote(clipNote: Boolean): CharSequence = if (clipNote) getClippedNote() else note

    // Cuts the note at the first separator after 510 characters and appends an ellipsis
    private fun getClippedNote(): CharSequence {
        var result = _clippedNote
        if (result == null) {
            if (note.length > 510) {
                // Scans from index 510 for the first space, comma, period, question mark or
                // newline and cuts there.
                for (i in 510 until note.length) {
                    if (note[i] == ' ' || note[i] == ',' || note[i] == '.' || note[i] == '?' || note[i] == '\n') {
                        result = TextUtils.concat(note.subSequence(0, i), "…")
                        _clippedNote = result
                        return result
                    }
                }
                result = TextUtils.concat(note.subSequence(0, 510), "…")
                _clippedNote = result
                return result
            }
            result = note
        }
        return result
    }

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(id)
        parcel.writeString(note)
        // The boolean is stored as byte 1 or 0, and the constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (undersideCanVote) 1.toByte() else 0.toByte())
        parcel.writeString(undersideVoteResult)
    }

    /**
     * Returns 0 because the contents hold no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UndersideSecret> {
        override fun createFromParcel(parcel: Parcel): UndersideSecret = UndersideSecret(parcel)
        override fun newArray(size: Int): Array<UndersideSecret?> = arrayOfNulls(size)
    }

}

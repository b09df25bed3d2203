package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

/**
 * What joining a meeting gives: the meeting and the attendee to start the session with.
 */
class ChimeJoinMeetingInfo(val externalMeetingId: Long) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(externalMeetingId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChimeJoinMeetingInfo> {
            override fun createFromParcel(parcel: Parcel) = ChimeJoinMeetingInfo(parcel.readLong())
            override fun newArray(size: Int) = arrayOfNulls<ChimeJoinMeetingInfo>(size)
        }
    }
}

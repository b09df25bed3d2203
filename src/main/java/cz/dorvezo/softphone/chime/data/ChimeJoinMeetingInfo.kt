/*
 * Bundles a meeting join into one Parcelable: the meeting's ids and region, then the nested
 * placement and attendee records. The nested records are written into the same parcel instead of
 * as separate parcelables.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

/**
 * What joining a meeting gives: the meeting's media session and the attendee this user joins as.
 */
class ChimeJoinMeetingInfo(
    val externalMeetingId: Long,
    val chimeMeetingId: String,
    val mediaRegion: String,
    val mediaPlacementInfo: ChimeMediaPlacementInfo,
    val attendeeInfo: ChimeAttendeeInfo
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(externalMeetingId)
        parcel.writeString(chimeMeetingId)
        parcel.writeString(mediaRegion)
        // The nested objects write their fields inline with no marker, so the reader must call
        // their creators at exactly this point.
        mediaPlacementInfo.writeToParcel(parcel, 0)
        attendeeInfo.writeToParcel(parcel, 0)
    }

    class Creator : Parcelable.Creator<ChimeJoinMeetingInfo> {
        override fun createFromParcel(parcel: Parcel): ChimeJoinMeetingInfo {
            // Reads in write order: the long id, two strings, then the placement's four strings
            // and the attendee's three, each through its own CREATOR.
            return ChimeJoinMeetingInfo(
                externalMeetingId = parcel.readLong(),
                chimeMeetingId = parcel.readString()!!,
                mediaRegion = parcel.readString()!!,
                mediaPlacementInfo = ChimeMediaPlacementInfo.CREATOR.createFromParcel(parcel),
                attendeeInfo = ChimeAttendeeInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ChimeJoinMeetingInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeJoinMeetingInfo> = Creator()
    }
}

/*
 * Carries one attendee's join details as a Parcelable, so they can pass between Android
 * components, written and read as three strings in a fixed order.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The attendee this user joins a meeting as. externalUserId reads "accountId;displayName;roleCode".
 */
class ChimeAttendeeInfo(
    val attendeeId: String,
    val externalUserId: String,
    val joinToken: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel exactly; ChimeJoinMeetingInfo also embeds this
     * layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attendeeId)
        parcel.writeString(externalUserId)
        parcel.writeString(joinToken)
    }

    /**
     * Reads the three strings back in the order writeToParcel wrote them; reading a null string
     * fails on !! with a NullPointerException.
     */
    class Creator : Parcelable.Creator<ChimeAttendeeInfo> {
        override fun createFromParcel(parcel: Parcel): ChimeAttendeeInfo {
            return ChimeAttendeeInfo(
                attendeeId = parcel.readString()!!,
                externalUserId = parcel.readString()!!,
                joinToken = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChimeAttendeeInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeAttendeeInfo> = Creator()
    }
}

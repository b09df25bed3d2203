/*
 * Parcelable record of four endpoint URLs for the meeting's media session, written and read as
 * four strings in a fixed order. ChimeJoinMeetingInfo reuses this writer and reader for its nested
 * copy.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Where the meeting's media session is hosted.
 */
class ChimeMediaPlacementInfo(
    val audioFallbackUrl: String,
    val audioHostUrl: String,
    val signalingUrl: String,
    val turnControlUrl: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel exactly; ChimeJoinMeetingInfo also embeds this
     * layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioFallbackUrl)
        parcel.writeString(audioHostUrl)
        parcel.writeString(signalingUrl)
        parcel.writeString(turnControlUrl)
    }

    class Creator : Parcelable.Creator<ChimeMediaPlacementInfo> {
        override fun createFromParcel(parcel: Parcel): ChimeMediaPlacementInfo {
            // Reads the URLs back in write order; swapping two lines would quietly swap two URLs,
            // since all four are plain strings.
            return ChimeMediaPlacementInfo(
                audioFallbackUrl = parcel.readString()!!,
                audioHostUrl = parcel.readString()!!,
                signalingUrl = parcel.readString()!!,
                turnControlUrl = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChimeMediaPlacementInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeMediaPlacementInfo> = Creator()
    }
}

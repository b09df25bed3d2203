/*
 * Holds a meeting moderator's id and names and lets Android flatten it into a Parcel and rebuild
 * it from one. writeToParcel and Creator.createFromParcel must stay in step. ChimeMeetingRoom also
 * calls both directly to store its moderators inline.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

class ChimeMeetingModerator(
    val id: Long,
    val displayName: String,
    val cloudUsername: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order long, string, string is the wire format that createFromParcel reads back field by
     * field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(displayName)
        dest.writeString(cloudUsername)
    }

    class Creator : Parcelable.Creator<ChimeMeetingModerator> {
        /**
         * The !! throws NullPointerException if a null string was written, so both names must be
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): ChimeMeetingModerator {
            return ChimeMeetingModerator(
                id = parcel.readLong(),
                displayName = parcel.readString()!!,
                cloudUsername = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChimeMeetingModerator?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeMeetingModerator> = Creator()
    }
}

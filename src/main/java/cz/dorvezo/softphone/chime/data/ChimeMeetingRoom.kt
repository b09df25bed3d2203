/*
 * Holds a mutable meeting room's settings and moderators and writes them into a Parcel in a fixed
 * order, which the nested Creator reads back in exactly the same order. Any field added, removed
 * or reordered must change writeToParcel and createFromParcel together. Otherwise every later read
 * lands on the wrong bytes. Enums travel as their constant names, and moderators are written
 * inline through ChimeMeetingModerator's own parcel code.
 */
package cz.dorvezo.softphone.chime.data

import android.os.Parcel
import android.os.Parcelable

class ChimeMeetingRoom (
    var id: Long = 0L,
    var name: String = "",
    var password: String = "",
    var createdBy: Long = 0L,
    var personal: Boolean = false,
    var chatHistoryEnabled: Boolean = false,
    var mediaRegion: String = "",
    var type: MeetingType = MeetingType.Unknown,
    var passwordRequired: AskPasswordType = AskPasswordType.Unknown,
    var expiresAt: Double = 0.0,
    var scheduledStart: String = "",
    var invitationLink: String = "",
    var version: Long = 0L,
    var moderators: Array<ChimeMeetingModerator> = arrayOf()
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(password)
        parcel.writeLong(createdBy)
        // Booleans are stored as ints, 1 or 0, and read back as true for any non-zero value.
        parcel.writeInt(if (personal) 1 else 0)
        parcel.writeInt(if (chatHistoryEnabled) 1 else 0)
        parcel.writeString(mediaRegion)
        // Enums are stored by name, and MeetingType.valueOf throws IllegalArgumentException on a
        // name it lacks, so renaming a constant breaks rebuilding parcels written earlier.
        parcel.writeString(type.name)
        parcel.writeString(passwordRequired.name)
        parcel.writeDouble(expiresAt)
        parcel.writeString(scheduledStart)
        parcel.writeString(invitationLink)
        parcel.writeLong(version)
        // The count comes first so the reader can size the array; for example, two moderators
        // write 2, then long, string, string twice.
        val size = moderators.size
        parcel.writeInt(size)
        for (i in 0 until size) {
            moderators[i].writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<ChimeMeetingRoom> {
        override fun createFromParcel(parcel: Parcel): ChimeMeetingRoom {
            return ChimeMeetingRoom(
                id = parcel.readLong(),
                name = parcel.readString()!!,
                password = parcel.readString()!!,
                createdBy = parcel.readLong(),
                personal = parcel.readInt() != 0,
                chatHistoryEnabled = parcel.readInt() != 0,
                mediaRegion = parcel.readString()!!,
                type = MeetingType.valueOf(parcel.readString()!!),
                passwordRequired = AskPasswordType.valueOf(parcel.readString()!!),
                expiresAt = parcel.readDouble(),
                scheduledStart = parcel.readString()!!,
                invitationLink = parcel.readString()!!,
                version = parcel.readLong(),
                moderators = Array(parcel.readInt()) {
                    // Each lambda call consumes the next moderator's three fields from the same
                    // parcel, in array order.
                    ChimeMeetingModerator.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<ChimeMeetingRoom?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChimeMeetingRoom> = Creator()
    }
}

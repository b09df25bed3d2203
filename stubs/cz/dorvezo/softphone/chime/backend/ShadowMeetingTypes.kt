// Stand-in for the native engine library behind MeetingType.displayName() and AskPasswordType.displayName() (it
// can't be had): Robolectric shadows, registered in robolectric.properties, giving the labels the meetings backend
// (ChimeMeetingsBackend) uses for these values.
package cz.dorvezo.softphone.chime.backend

import cz.dorvezo.softphone.chime.data.AskPasswordType
import cz.dorvezo.softphone.chime.data.MeetingType
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = "cz.dorvezo.softphone.chime.data.MeetingType", isInAndroidSdk = false)
class ShadowMeetingType {
    @field:RealObject
    lateinit var realObject: MeetingType

    @Implementation
    fun displayName(): String = ChimeMeetingsBackend.label(realObject)
}

@Implements(className = "cz.dorvezo.softphone.chime.data.AskPasswordType", isInAndroidSdk = false)
class ShadowAskPasswordType {
    @field:RealObject
    lateinit var realObject: AskPasswordType

    @Implementation
    fun displayName(): String = ChimeMeetingsBackend.label(realObject)
}

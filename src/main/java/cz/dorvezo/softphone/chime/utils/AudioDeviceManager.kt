package cz.dorvezo.softphone.chime.utils

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType

/**
 * Keeps the meeting's audio on the chosen device: when the devices change, the chosen one stays while it is
 * still there, else the preferred one (the first by type) is chosen.
 */
class AudioDeviceManager(private val audioVideo: AudioVideoFacade) {
    private var activeAudioDevice: MediaDevice? = null

    fun setActiveAudioDevice(device: MediaDevice) {
        activeAudioDevice = device
    }

    fun reconfigureActiveAudioDevice() {
        // Sorting by type follows the enum's declared order, and OTHER devices are never chosen.
        val devices = audioVideo.listAudioDevices().filter { it.type != MediaDeviceType.OTHER }.sortedBy { it.type }
        // With no device listed at all, the active device stays as it was.
        val device = devices.firstOrNull { it == activeAudioDevice } ?: devices.firstOrNull() ?: return
        if (device != activeAudioDevice) {
            audioVideo.chooseAudioDevice(device)
            activeAudioDevice = device
        }
    }
}

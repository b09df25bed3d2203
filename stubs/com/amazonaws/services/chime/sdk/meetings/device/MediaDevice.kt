// Stand-in for the Amazon Chime SDK for Android (not served by any registry): audio and video devices. The device
// has a built-in speaker and handset, and the cameras that the CameraManager lists.
package com.amazonaws.services.chime.sdk.meetings.device

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture.VideoCaptureFormat

data class MediaDevice(val type: MediaDeviceType) {
    companion object {
        fun listVideoDevices(cameraManager: CameraManager): List<MediaDevice> = cameraManager.cameraIdList.map {
            when (cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING)) {
                CameraCharacteristics.LENS_FACING_FRONT -> MediaDevice(MediaDeviceType.VIDEO_FRONT_CAMERA)
                CameraCharacteristics.LENS_FACING_BACK -> MediaDevice(MediaDeviceType.VIDEO_BACK_CAMERA)
                else -> MediaDevice(MediaDeviceType.OTHER)
            }
        }

        /**
         * Gives the same formats for any camera, whereas the SDK reads them from the camera's own
         * characteristics.
         */
        fun listSupportedVideoCaptureFormats(cameraManager: CameraManager, mediaDevice: MediaDevice): List<VideoCaptureFormat> =
            listOf(VideoCaptureFormat(1280, 720, 30), VideoCaptureFormat(640, 480, 30))
    }
}

/** In order of preference. */
enum class MediaDeviceType {
    AUDIO_BUILTIN_SPEAKER,
    AUDIO_HANDSET,
    VIDEO_FRONT_CAMERA,
    VIDEO_BACK_CAMERA,
    OTHER
}

interface DeviceChangeObserver {
    fun onAudioDeviceChanged(freshAudioDeviceList: List<MediaDevice>)
}

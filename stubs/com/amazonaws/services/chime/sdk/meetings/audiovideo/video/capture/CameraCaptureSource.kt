// Stand-in for the Amazon Chime SDK for Android (not served by any registry): camera capture, which captures
// nothing.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.capture

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl.EglCoreFactory
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

interface CameraCaptureSource {
    var device: MediaDevice?
    var format: VideoCaptureFormat
    fun start()
    fun stop()
}

class DefaultCameraCaptureSource(
    context: Context,
    logger: Logger,
    surfaceTextureCaptureSourceFactory: DefaultSurfaceTextureCaptureSourceFactory
) : CameraCaptureSource {
    override var device: MediaDevice? = null
    override var format = VideoCaptureFormat(1280, 720, 15)

    /**
     * Empty here, so no camera opens and no frames come, unlike the SDK, whose source starts
     * Camera2 capture.
     */
    override fun start() {
    }

    override fun stop() {
    }
}

class DefaultSurfaceTextureCaptureSourceFactory(logger: Logger, eglCoreFactory: EglCoreFactory)

data class VideoCaptureFormat(val width: Int, val height: Int, val maxFps: Int)

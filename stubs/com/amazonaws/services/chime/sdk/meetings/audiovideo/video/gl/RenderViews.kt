// Stand-in for the Amazon Chime SDK for Android (not served by any registry): the OpenGL render views, here plain
// views that draw nothing, and the EGL factory they are initialised with.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video.gl

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoFrame
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoScalingType
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

interface EglCoreFactory

class DefaultEglCoreFactory : EglCoreFactory

interface EglVideoRenderView : VideoRenderView {
    fun init(eglCoreFactory: EglCoreFactory)
    fun release()
}

open class SurfaceRenderView(context: Context, attrs: AttributeSet?) : View(context, attrs), EglVideoRenderView {
    var logger: Logger? = null
    var scalingType = VideoScalingType.AspectFill
    var hardwareScaling = true
    var mirror = false

    override fun init(eglCoreFactory: EglCoreFactory) {
    }

    override fun release() {
    }

    override fun onVideoFrameReceived(frame: VideoFrame) {
    }
}

open class TextureRenderView(context: Context, attrs: AttributeSet?) : View(context, attrs), EglVideoRenderView {
    var logger: Logger? = null
    var scalingType = VideoScalingType.AspectFill
    var mirror = false

    override fun init(eglCoreFactory: EglCoreFactory) {
    }

    override fun release() {
    }

    override fun onVideoFrameReceived(frame: VideoFrame) {
    }
}

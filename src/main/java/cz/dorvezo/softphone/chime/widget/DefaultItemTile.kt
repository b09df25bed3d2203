/*
 * Image view that resizes itself to one of three square dimension resources, chosen by tile type.
 */
package cz.dorvezo.softphone.chime.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R

/**
 * The placeholder an attendee's tile shows while it has no video, sized to the tile.
 */
class DefaultItemTile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    enum class TileType { SMALL, MEDIUM, LARGE }

    fun adjustItem(type: TileType) {
        val size = AndroidUtil.getDimension(
            when (type) {
                TileType.SMALL -> R.dimen.chime_meeting_default_tile_small_size
                TileType.MEDIUM -> R.dimen.chime_meeting_default_tile_medium_size
                TileType.LARGE -> R.dimen.chime_meeting_default_tile_large_size
            }
        )
        // Edits the existing layout params in place, so the view must already have them, for
        // instance after inflation into a parent. requestLayout then applies the new size.
        layoutParams.width = size
        layoutParams.height = size
        requestLayout()
    }
}

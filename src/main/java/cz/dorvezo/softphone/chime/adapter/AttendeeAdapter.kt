/*
 * Shows meeting roster attendees as RecyclerView tiles, each sized from the current layout mode
 * and the screen width, with either a bound video view or a default placeholder tile. Data comes
 * in through refreshData (the whole list) or updateItem (one slot). onBindViewHolder then sets the
 * size, tunes text and icon dimensions, and sets the highlight, the video or default view and the
 * mute icon. The mutable viewType drives sizing, layout and mic styling together, and
 * MeetingViewBinder supplies and binds each attendee's video tile by attendee id.
 */
package cz.dorvezo.softphone.chime.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout.LayoutParams
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.ali.AndroidUtil.getDimension
import cz.dorvezo.ali.AndroidUtil.getDrawable
import cz.dorvezo.ali.AndroidUtil.getScreenWidth
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeTileItemBinding
import cz.dorvezo.softphone.chime.controller.MeetingViewBinder
import cz.dorvezo.softphone.chime.data.RosterAttendee
import cz.dorvezo.softphone.chime.utils.ViewType
import cz.dorvezo.softphone.chime.utils.showLargeViewAtPosition
import cz.dorvezo.softphone.chime.widget.DefaultItemTile

class AttendeeAdapter(
    private val viewBinder: MeetingViewBinder,
    private val context: Context?,
    private var viewType: ViewType,
) : RecyclerView.Adapter<AttendeeHolder>() {
    /**
     * Pixel width and height of a tile box, as produced by calculateViewSize.
     */
    data class ViewSize(val width: Int, val height: Int)
  
    companion object {
        /**
         * Height-to-width ratios: large gallery tiles are 0.69 times as tall as they are wide, and
         * other gallery tiles are square.
         */
        private const val HEIGHT_FACTOR_LARGE_TILE = 0.69F
        private const val HEIGHT_FACTOR_SMALL_TILE = 1F
        /**
         * A factor of 2 gives one tile across the screen; the non-large gallery tiles use 3, which
         * gives two tiles across.
         */
        private const val WIDTH_FACTOR = 2
    }

    /**
     * The adapter owns this list; refreshData replaces it as a whole and updateItem changes one
     * slot.
     */
    private val items: MutableList<RosterAttendee> = mutableListOf()

    /**
     * Only stores the mode and notifies nothing, so tiles already shown keep their old size and
     * styling until they are rebound.
     */
    fun setViewType(viewType: ViewType) {
        this.viewType = viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendeeHolder {
        val inflater = LayoutInflater.from(context)
        val chimeTileItemBinding = ChimeTileItemBinding.inflate(inflater, parent, false)
        return AttendeeHolder(chimeTileItemBinding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies attendees in the collection's iteration order. A full notify is used because every
     * position can shift, and the large/medium choice depends on itemCount.
     */
    fun refreshData(attendees: Collection<RosterAttendee>) {
        items.clear()
        items.addAll(attendees)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions are ignored without an error; a valid position is replaced and only
     * that row is rebound.
     */
    fun updateItem(position: Int, attendee: RosterAttendee) {
        if (position in items.indices) {
            items[position] = attendee
            notifyItemChanged(position)
        }
    }

    /**
     * Holders are recycled, so every visibility below is set explicitly in both branches rather
     * than relying on layout defaults.
     */
    override fun onBindViewHolder(holder: AttendeeHolder, position: Int) {
        val viewSize = calculateViewSize(position)

        holder.chimeTileItemBinding.tileContainerView.layoutParams.width = viewSize.width
        holder.chimeTileItemBinding.tileContainerView.layoutParams.height = viewSize.height

        // Uses the adapter's current viewType, the same one calculateViewSize read, so the text
        // and icon presets match the box size.
        adjustTileLayout(holder, viewType, position)
        val item = items[position]
        updateTileActiveDisplay(holder, item.isActiveSpeaker)
        holder.chimeTileItemBinding.attendeeNameView.text = item.attendeeName
        // A null result means the attendee has no video, so the default placeholder is shown
        // instead.
        val videoCollectionTile = viewBinder.getVideoCollectionTile(item.attendeeId)
        if (videoCollectionTile != null) { // with tile
            // The name label is hidden on the local participant's own video tile and shown on
            // remote ones.
            if (videoCollectionTile.videoTileState.isLocalTile) {
                holder.chimeTileItemBinding.attendeeNameView.visibility = View.GONE
            } else if (!videoCollectionTile.videoTileState.isLocalTile) {
                holder.chimeTileItemBinding.attendeeNameView.visibility = View.VISIBLE
            }
            holder.chimeTileItemBinding.tileView.tag = item.attendeeId
            // Visibility is switched before binding, so the video view is visible when
            // MeetingViewBinder attaches the tile.
            setViewsVisibility(holder, true)
            holder.bindVideoTile(viewBinder, videoCollectionTile)
        } else { // without tile
            // setViewsVisibility also forces the name visible here, undoing a GONE left over from
            // a recycled local tile.
            setViewsVisibility(holder, false)
        }
        // The mic icon is styled by whether a video tile exists; for unmuted attendees it must be
        // hidden explicitly because of recycling.
        if (item.isMuted) {
            adjustMicView(holder.chimeTileItemBinding.micView, videoCollectionTile != null)
        } else {
            holder.chimeTileItemBinding.micView.visibility = View.GONE
        }
    }

    /**
     * The video view and the default view are mutually exclusive.
     */
    private fun setViewsVisibility(holder: AttendeeHolder, hasTile: Boolean) {
        holder.chimeTileItemBinding.videoTileView.visibility = if (hasTile) View.VISIBLE else View.GONE
        holder.chimeTileItemBinding.defaultTileView.visibility = if (hasTile) View.GONE else View.VISIBLE
        if (!hasTile) holder.chimeTileItemBinding.attendeeNameView.visibility = View.VISIBLE
    }

    private fun adjustTileLayout(holder: AttendeeHolder, viewType: ViewType, position: Int) {
        val resources = holder.chimeTileItemBinding.root.resources
        val itemTileSize: DefaultItemTile.TileType
        val textSize: Float
        val textBottomMargin: Int
        val iconBottomMargin: Int
        when (viewType) {
            ViewType.SPEAKER_VIEW -> {
                itemTileSize = DefaultItemTile.TileType.SMALL
                // Text size comes from Resources as a float in pixels, while the margins come from
                // the getDimension helper as Ints.
                textSize = resources.getDimension(R.dimen.chime_meeting_small_tile_text_size)
                textBottomMargin = getDimension(R.dimen.chime_meeting_small_tile_text_bottom_margin)
                iconBottomMargin = getDimension(R.dimen.chime_meeting_small_tile_icon_bottom_margin)
            }
            ViewType.GALLERY_VIEW -> {
                // Same showLargeViewAtPosition check as calculateViewSize, so the LARGE preset
                // always goes into the large box.
                if (showLargeViewAtPosition(itemCount, position)) {
                    itemTileSize = DefaultItemTile.TileType.LARGE
                    textSize = resources.getDimension(R.dimen.chime_meeting_large_tile_text_size)
                    textBottomMargin = getDimension(R.dimen.chime_meeting_large_tile_text_bottom_margin)
                    iconBottomMargin = getDimension(R.dimen.chime_meeting_large_tile_icon_bottom_margin)
                } else {
                    itemTileSize = DefaultItemTile.TileType.MEDIUM
                    textSize = resources.getDimension(R.dimen.chime_meeting_medium_tile_text_size)
                    textBottomMargin = getDimension(R.dimen.chime_meeting_medium_tile_text_bottom_margin)
                    iconBottomMargin = getDimension(R.dimen.chime_meeting_medium_tile_icon_bottom_margin)
                }
            }
        }

        // The unit is PX because getDimension already returns pixels; the default SP unit would
        // scale the value a second time.
        holder.chimeTileItemBinding.attendeeNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        (holder.chimeTileItemBinding.attendeeNameView.layoutParams as LayoutParams).bottomMargin = textBottomMargin
        (holder.chimeTileItemBinding.defaultTileView.layoutParams as LayoutParams).bottomMargin = iconBottomMargin
        holder.chimeTileItemBinding.defaultTileView.adjustItem(itemTileSize)
    }

    /**
     * GONE, not INVISIBLE, clears a highlight that a recycled holder may still show.
     */
    private fun updateTileActiveDisplay(holder: AttendeeHolder, isActive: Boolean) {
        when (isActive) {
            true -> {
                holder.chimeTileItemBinding.activeStateHighlight.visibility = View.VISIBLE
            }
            false -> {
                holder.chimeTileItemBinding.activeStateHighlight.visibility = View.GONE
            }
        }
    }

    /**
     * In gallery mode the size follows the screen width, for example a large tile of 1040x717
     * pixels on a 1080-pixel screen with a 20-pixel margin. In speaker mode it is a fixed square.
     */
    private fun calculateViewSize(position: Int): ViewSize {
        val viewSize: ViewSize
        when (viewType) {
            ViewType.GALLERY_VIEW -> {
                if (showLargeViewAtPosition(itemCount, position)) {
                    viewSize = calculateViewSize(HEIGHT_FACTOR_LARGE_TILE, WIDTH_FACTOR)
                } else {
                    viewSize = calculateViewSize(HEIGHT_FACTOR_SMALL_TILE, WIDTH_FACTOR + 1)
                }
            }
            ViewType.SPEAKER_VIEW -> {
                val size = getDimension(R.dimen.chime_meeting_small_tile_wh)
                viewSize = ViewSize(size, size)
            }
        }
        return viewSize
    }
    /**
     * Gallery mode keeps the full margin and padding with a wrap-content icon. Speaker mode halves
     * both by integer division (for example 9 becomes 4) and fixes the diameter.
     */
    private fun adjustMicView(micView: ImageView, isTileVisible:Boolean) {
        micView.visibility = View.VISIBLE
        var margin = getDimension(R.dimen.chime_meeting_muted_icon_margin)
        var padding = getDimension(R.dimen.chime_meeting_muted_icon_padding)
        val muteImgDiameter = when (viewType) {
            ViewType.GALLERY_VIEW -> LayoutParams.WRAP_CONTENT
            ViewType.SPEAKER_VIEW -> {
                margin /= 2
                padding /= 2
                getDimension(R.dimen.chime_meeting_muted_icon_small_size)
            }
        }
        (micView.layoutParams as LayoutParams).apply {
            width = muteImgDiameter
            height = muteImgDiameter
            setMargins(margin, margin, margin, margin)
        }
        // The backdrop is drawn only when the icon sits over video; null removes a backdrop left
        // from a recycled tile.
        micView.background= when(isTileVisible){
            true -> getDrawable(R.drawable.ic_chime_call_mic_muted_bg)
            false -> null
        }
        micView.setPadding(padding, padding, padding, padding)

    }

    /**
     * Example with a 1080-pixel screen and a 20-pixel margin. A factor of 2 gives (1080-40)/1 =
     * 1040 wide, and 0.69 times that is 717 high. A factor of 3 gives (1080-60)/2 = 510 wide and
     * 510 high.
     */
    private fun calculateViewSize(heightFactor: Float, widthFactor: Int): ViewSize {
        val viewWidth = when (widthFactor >= 2) {
            true -> (getScreenWidth() - getDimension(R.dimen.chime_meeting_tile_margin) * widthFactor) / (widthFactor - 1)
            false -> getScreenWidth() - getDimension(R.dimen.chime_meeting_tile_margin) * widthFactor
        }
        // The height is truncated by toInt, not rounded.
        return ViewSize(viewWidth, (viewWidth * heightFactor).toInt())
    }
}

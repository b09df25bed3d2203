/*
 * Builds the Chime meeting-list screen on top of the base meetings view, handing it the inflated
 * layout, an item top margin, the title and an adapter over the caller's mutable meeting list.
 * That same list object is passed to the adapter, so clearing it on swipe refresh and indexing it
 * on a setup click both act on the data the adapter displays.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.ViewGroup
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.gui.softphone.R
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingsBinding
import cz.dorvezo.softphone.chime.adapter.ChimeBaseMeetingAdapter
import cz.dorvezo.softphone.chime.adapter.ChimeMeetingAdapter
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom

class ChimeMeetingsFragmentViewMvxImpl(
  inflater: LayoutInflater,
  container: ViewGroup?,
  private val meetings: MutableList<ChimeMeetingRoom>,
  nextPageAvailable: Boolean
) :
  BaseMeetingsFragmentViewMvxImpl<ChimeMeetingsFragmentViewMvx.Listener>(
    viewBinding = ChimeMeetingsBinding.inflate(inflater, container, false),
    nextPageAvailable = nextPageAvailable,
    itemTopMargin = AndroidUtil.getDimension(R.dimen.chime_meeting_meetings_item_top_margin),
    screenTitleResId = R.string.chime_meeting_meetings_title
  ),
  ChimeMeetingsFragmentViewMvx {

  init {
    initialize()
  }

  override fun onSwipeRefresh() {
    // Empties the list the adapter holds before the base refresh logic runs.
    meetings.clear()
    super.onSwipeRefresh()
  }

  override fun createAdapter(): ChimeBaseMeetingAdapter = ChimeMeetingAdapter(context, meetings, this)
  override fun onMeetingSetupClicked(position: Int) {
    listeners.forEach {
      // position indexes the shared list directly, so it must be below the list's current size or
      // the lookup throws.
      it.onMeetingSettingClicked(meetings[position])
    }
  }
}

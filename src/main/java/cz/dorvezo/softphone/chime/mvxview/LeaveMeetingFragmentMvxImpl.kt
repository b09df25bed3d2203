/*
 * Inflates the leave-meeting layout and forwards each of its two clickable views to every
 * registered listener. It shows the end-for-all control only when the owner-or-moderator flag is
 * true.
 */
package cz.dorvezo.softphone.chime.mvxview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.LeaveMeetingViewBinding

class LeaveMeetingFragmentMvxImpl(
  inflater: LayoutInflater,
  container: ViewGroup?,
  ownerOrModerator: Boolean
) :
  BaseObservableViewMvx<LeaveMeetingFragmentMvx.Listener>(), LeaveMeetingFragmentMvx {

  private val leaveMeetingBinding: LeaveMeetingViewBinding

  init {
    leaveMeetingBinding = LeaveMeetingViewBinding.inflate(inflater, container, false)
    rootView = leaveMeetingBinding.root
    leaveMeetingBinding.leaveMeetingView.setOnClickListener {
      listeners.forEach {
        it.onLeaveMeetingClicked()
      }
    }
    leaveMeetingBinding.endMeetingAllView.setOnClickListener {
      listeners.forEach {
        it.onEndMeetingForAllClicked()
      }
    }
    // Runs after the binding is assigned, so the first visibility matches the constructor flag;
    // later calls can change it.
    updateView(ownerOrModerator)
  }

  override fun updateView(ownerOrModerator: Boolean) {
    leaveMeetingBinding.endMeetingAllView.visibility = if (ownerOrModerator) {
      View.VISIBLE
    } else {
      // GONE rather than INVISIBLE, so the hidden control takes no layout space.
      View.GONE
    }

  }
}

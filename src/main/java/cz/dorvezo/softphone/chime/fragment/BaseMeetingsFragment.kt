/*
 * An abstract base for paged meeting lists. It sends join clicks to an enclosing
 * MeetingActionInterface and leaves loading to subclasses through loadNextPage. Subclasses report
 * results through onRefreshed or error, which both write to the view given by setBaseView. On
 * failure it stops paging and shows a toast with the status message, or with the subclass's error
 * string when there is no message.
 */
package cz.dorvezo.softphone.chime.fragment

import android.view.WindowManager
import androidx.fragment.app.Fragment
import cz.dorvezo.ali.AndroidUtil
import cz.dorvezo.softphone.app.HomeFragment
import cz.dorvezo.softphone.chime.data.StatusInfo
import cz.dorvezo.softphone.chime.handler.ChimeMeetingHandler
import cz.dorvezo.softphone.chime.interfaces.ClientFragment
import cz.dorvezo.softphone.chime.interfaces.MeetingActionInterface
import cz.dorvezo.softphone.chime.mvxview.BaseMeetingsFragmentViewMvx
import cz.dorvezo.softphone.chime.mvxview.ChimeHistoryFragmentViewMvx

abstract class BaseMeetingsFragment : HomeFragment(), ChimeHistoryFragmentViewMvx.Listener,
    ClientFragment<MeetingActionInterface> {
    private lateinit var baseMeetingsFragmentViewMvx: BaseMeetingsFragmentViewMvx
    protected val meetingHandler: ChimeMeetingHandler = ChimeMeetingHandler.instance

    override fun getParentInterface(): MeetingActionInterface? {
        return getParentInterface(MeetingActionInterface::class.java, this)
    }

    override fun onJoinMeetingClicked(meetingId: Long) {
        // If no parent implements MeetingActionInterface, the click is dropped without any
        // message.
        getParentInterface()?.onJoinMeeting(meetingId)
    }

    override fun onLoadNextPage() = loadNextPage()

    protected abstract fun loadNextPage()

    override fun getSoftInputMode(): Int {
        // With this mode the window is neither resized nor panned when the soft keyboard opens.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    override fun getParentInterface(
        interfaceClass: Class<MeetingActionInterface>,
        fragment: Fragment
    ): MeetingActionInterface? {
        return super.getParentInterface(interfaceClass, fragment)
    }

    protected fun onRefreshed(nextPageAvailable: Boolean) {
        baseMeetingsFragmentViewMvx.onRefreshed(nextPageAvailable)
    }

    /**
     * This must be called before onRefreshed or error, because the field is lateinit and reading
     * it unset throws.
     */
    fun setBaseView(baseViewMvx: BaseMeetingsFragmentViewMvx) {
        baseMeetingsFragmentViewMvx = baseViewMvx
    }

    protected fun error(info: StatusInfo) = handleFailure(info)

    private fun handleFailure(info: StatusInfo) {
        // Reporting no next page after a failure keeps the list from asking for more pages.
        onRefreshed(false)
        // A null or empty message falls back to the subclass's getErrorRes string.
        if (info.message.isNullOrEmpty().not()) {
            AndroidUtil.toast(true, info.message)
        } else {
            AndroidUtil.toast(true, getErrorRes())
        }
    }

    protected abstract fun getErrorRes(): Int
}

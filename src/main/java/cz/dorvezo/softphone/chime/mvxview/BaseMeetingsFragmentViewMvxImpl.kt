/*
 * Builds a paged, swipe-refreshable meeting list over a ChimeMeetingsBinding and passes its user
 * events to every registered listener. A subclass supplies the adapter through createAdapter and
 * must call initialize, which sets the root view and wires the title, layout, decoration, scroll
 * listener and refresh callback. The scroll listener's callback asks listeners for the next page,
 * a swipe asks them to reload, and both paths end when onRefreshed stores whether more pages exist
 * and releases the scroll listener. The nextPageAvailable flag is the shared paging state, exposed
 * through isNextPageAvailable.
 */
package cz.dorvezo.softphone.chime.mvxview

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cz.dorvezo.common.viewmvx.BaseObservableViewMvx
import cz.dorvezo.gui.softphone.databinding.ChimeMeetingsBinding
import cz.dorvezo.softphone.chime.adapter.ChimeBaseMeetingAdapter
import cz.dorvezo.softphone.chime.utils.ListItemDecoration
import cz.dorvezo.softphone.chime.utils.RecyclerViewScrollListener
import cz.dorvezo.softphone.chime.utils.getLayoutManager

/*
Shared base for meeting list screens; subclasses
only provide the adapter for the list items
*/
abstract class BaseMeetingsFragmentViewMvxImpl<ListenerType : BaseMeetingsFragmentViewMvx.Listener>(
    viewBinding: ViewBinding,
    private var nextPageAvailable: Boolean,
    private val itemTopMargin: Int,
    private val screenTitleResId: Int
) : BaseObservableViewMvx<ListenerType>(), BaseMeetingsFragmentViewMvx, ChimeBaseMeetingAdapter.Listener {

    /**
     * The cast throws ClassCastException if a subclass passes any other binding type.
     */
    private val chimeMeetingBinding: ChimeMeetingsBinding = viewBinding as ChimeMeetingsBinding
    /**
     * Both lateinit fields are assigned only in initialize; onRefreshed or onSwipeRefresh called
     * earlier throw UninitializedPropertyAccessException.
     */
    private lateinit var scrollListener: RecyclerViewScrollListener
    private lateinit var baseAdapter: ChimeBaseMeetingAdapter

    /*
    IMPORTANT: call this method from sub classes
    otherwise this class FragmentViewMvx implementation will be crash
    */
    protected fun initialize() {
        setRootView(chimeMeetingBinding.root)
        scrollListener = RecyclerViewScrollListener { loadNextPage() }
        chimeMeetingBinding.titleView.text = getString(screenTitleResId)
        chimeMeetingBinding.meetingsView.addOnScrollListener(scrollListener)
        chimeMeetingBinding.meetingsView.layoutManager = getLayoutManager(context, RecyclerView.VERTICAL)
        chimeMeetingBinding.meetingsView.isNestedScrollingEnabled = false
        chimeMeetingBinding.meetingsView.addItemDecoration(ListItemDecoration(top = itemTopMargin))
        // Runs during the subclass init, so any subclass property that createAdapter reads must
        // already be assigned by then.
        baseAdapter = createAdapter()
        chimeMeetingBinding.meetingsView.adapter = baseAdapter
        chimeMeetingBinding.swipeRefreshLayout.setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    override fun onRefreshed(nextPageAvailable: Boolean) {
        // Only a swipe turns the spinner on, so a next-page refresh leaves it untouched.
        if (chimeMeetingBinding.swipeRefreshLayout.isRefreshing) {
            chimeMeetingBinding.swipeRefreshLayout.isRefreshing = false
        }
        this.nextPageAvailable = nextPageAvailable
        // Without this the scroll listener would not request another page.
        scrollListener.loadingComplete()
        // Every row is redrawn, because the range of changed positions is not passed in.
        baseAdapter.notifyDataSetChanged()
    }

    override fun isNextPageAvailable(): Boolean = nextPageAvailable

    protected open fun onSwipeRefresh() {
        // Paging is blocked until the refreshed first page reports whether more exist. The list,
        // which subclasses have emptied, is told at once.
        nextPageAvailable = false
        baseAdapter.notifyDataSetChanged()
        listeners.forEach { it.onSwipeRefresh() }
    }

    override fun onJoinMeetingClicked(meetingId: Long) {
        listeners.forEach { it.onJoinMeetingClicked(meetingId) }
    }

    private fun loadNextPage() {
        listeners.forEach { it.onLoadNextPage() }
    }

    abstract fun createAdapter(): ChimeBaseMeetingAdapter
}

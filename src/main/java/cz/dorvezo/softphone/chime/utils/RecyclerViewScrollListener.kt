package cz.dorvezo.softphone.chime.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.dorvezo.softphone.chime.adapter.ChimeBaseAdapter

/**
 * Asks for the next page once the user scrolls the loading row of a [ChimeBaseAdapter] into view,
 * at the end of the list or, when the adapter loads on scrolling up, at its start. It asks again
 * only after [loadingComplete].
 */
class RecyclerViewScrollListener(private val onLoadMore: () -> Unit) : RecyclerView.OnScrollListener() {

    private var loading = false

    fun loadingComplete() {
        loading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = recyclerView.adapter as? ChimeBaseAdapter<*> ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (loading || !adapter.isNextPageAvailable()) return
        // onScrolled also runs with dy 0 after a layout, and the dy checks skip that case.
        val loadingRowVisible = if (adapter.loadOnScrollingDown()) {
            // Example: 10 items plus the loading row give itemCount 11, so position 10 must be
            // visible.
            dy > 0 && layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1
        } else {
            dy < 0 && layoutManager.findFirstVisibleItemPosition() == 0
        }
        if (loadingRowVisible) {
            loading = true
            onLoadMore()
        }
    }
}

/*
 * Gives every row, including the first, the same top gap; this decoration sets no other offset.
 */
package cz.dorvezo.softphone.chime.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space above each row of a list.
 */
class ListItemDecoration(private val top: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = top
    }
}

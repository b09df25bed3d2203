package cz.dorvezo.softphone.history;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list of history rows. It asks its listener for the next page while fewer than a page of rows remain below the
 * visible ones, and tells it whether the list is scrolled away from its start.
 */
public class HistoryListView extends ListView implements AbsListView.OnScrollListener {

    public interface HistoryViewListener {
        void loadNextPage();

        void onHistoryScrolling(boolean scrolling);
    }

    private HistoryViewListener mHistoryViewListener;
    /**
     * The number of rows left below the visible ones under which the next page is asked for. With
     * 20: of 25 rows, 3 above and 5 visible leave 17, so a page is asked for.
     */
    private int mPagingCount;
    /**
     * Set when a page is asked for and cleared only by finishLoading(), so a burst of scroll calls
     * asks once.
     */
    private boolean mLoading;
    private boolean mScrolled;

    public HistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHistoryViewListener(HistoryViewListener listener) {
        mHistoryViewListener = listener;
    }

    public void setPagingCount(int pagingCount) {
        mPagingCount = pagingCount;
    }

    /** Called when a page has been added; until then no further page is asked for. */
    public void finishLoading() {
        mLoading = false;
    }

    public int getFirstVisibleItem() {
        return getFirstVisiblePosition();
    }

    public int getVisibleItemCount() {
        return getChildCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHistoryViewListener == null) {
            return;
        }
        // The listener is told only when this changes, not on every scroll.
        boolean scrolled = firstVisibleItem > 0;
        if (scrolled != mScrolled) {
            mScrolled = scrolled;
            mHistoryViewListener.onHistoryScrolling(scrolled);
        }
        // An empty list asks for nothing.
        if (!mLoading && totalItemCount > 0
                && totalItemCount - firstVisibleItem - visibleItemCount < mPagingCount) {
            mLoading = true;
            // Called from the layout pass, which must end before the adapter changes again.
            post(() -> mHistoryViewListener.loadNextPage());
        }
    }
}

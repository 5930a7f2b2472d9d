package com.synevik.library

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore when fewer than the threshold items remain after the last visible one. There is
 * one call per page, and the next call waits until the list has grown.
 */
abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {

    private var currentPage = 0
    private var previousTotal = 0
    /**
     * Starts as loading, so the first onLoadMore comes only after the list exceeds threshold
     * items.
     */
    private var loading = true
    private val startingPage = 0

    // Minimum number of items below the last visible one before more are loaded
    private val visibleThreshold = 5

    /**
     * Returns the largest entry, or 0 for an empty array.
     */
    private fun findMaxValue(arr: IntArray): Int {
        var max = 0
        for (i in arr.indices) {
            if (i == 0) max = arr[i] else if (arr[i] > max) max = arr[i]
        }
        return max
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val layoutMgr = view.layoutManager ?: return
        // Grids count the threshold in rows, so it is scaled by the span count
        var threshold = visibleThreshold
        val isGridLayout = layoutMgr is GridLayoutManager
        if (isGridLayout) {
            // Example: 3 spans give a threshold of 15 items.
            threshold = visibleThreshold * (layoutMgr as GridLayoutManager).spanCount
        }
        val isStaggeredGridLayout = layoutMgr is StaggeredGridLayoutManager
        if (isStaggeredGridLayout) {
            threshold =
                visibleThreshold * (layoutMgr as StaggeredGridLayoutManager).spanCount
        }
        super.onScrolled(view, dx, dy)
        val totalItemCount = layoutMgr.itemCount
        val lastVisibleItemPosition = if (isStaggeredGridLayout) {
            val lastVisibleItemPositions = (layoutMgr as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
            findMaxValue(lastVisibleItemPositions)
        } else if (isGridLayout) {
            (layoutMgr as GridLayoutManager).findLastVisibleItemPosition()
        } else if (layoutMgr is LinearLayoutManager) {
            (layoutMgr as LinearLayoutManager).findLastVisibleItemPosition()
        } else {
            // Other layout managers count as position 0, so loading then depends only on the item
            // count.
            0
        }
        // A drop of more than one item counts as a reset: paging restarts. Loading is re-armed
        // only when the list is empty.
        if (totalItemCount < previousTotal - 1) {
            Logger.log(
                "PAGEPAGE", "totalItemCount < previousTotalItemCount: totalItemCount: "
                        + totalItemCount + ", previousTotalItemCount: " + previousTotal
            )
            currentPage = startingPage
            previousTotal = totalItemCount
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // If it’s still loading, we check to see if the data set count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && totalItemCount > previousTotal + threshold) {
            loading = false
            previousTotal = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && lastVisibleItemPosition + threshold > totalItemCount) {
            val context = view.context
            val isNetworkConnected = isNetworkConnected(context)
            // When offline, nothing is requested and loading stays false, so the next scroll tries
            // again.
            if (isNetworkConnected) {
                currentPage++
                onLoadMore(currentPage, totalItemCount, view)
                loading = true
            }
        }
    }

    /**
     * Defines the process for actually loading more data based on page
     *
     * @param page the page to load
     * @param totalItemsCount the current number of items
     * @param view the scrolled list
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
    /**
     * Reading the active network needs the ACCESS_NETWORK_STATE permission.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    /**
     * Call this when the data is replaced, so the next load requests page 1 again.
     */
    fun reset() {
        currentPage = startingPage
        previousTotal = 0
        loading = true
    }

}

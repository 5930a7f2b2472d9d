/*
 * A contract for fetching one page of items, with view holders made through a suspending callback.
 */
package com.synevik.library

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

public interface PageLoader {
    public suspend fun fetchItems(
        pageIndex: Int,
        state: Int,
        itemCallback: suspend (item: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder?
    )
}

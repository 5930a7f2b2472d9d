/*
 * DiffUtil callback for two ChatMessage2 snapshots: isSameItem decides identity and equals decides
 * content.
 */
package com.synevik.library

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback(
   private val oldList: List<ChatMessage2>,
   private val newList: List<ChatMessage2>
) : DiffUtil.Callback() {
   override fun getOldListSize() = oldList.size

   override fun getNewListSize() = newList.size

   override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition].isSameItem(newList[newItemPosition])

   /**
    * DiffUtil asks this only for pairs that areItemsTheSame accepted; false makes it rebind that
    * row.
    */
   override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
      oldList[oldItemPosition] == newList[newItemPosition]
}

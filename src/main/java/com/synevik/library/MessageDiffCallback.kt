/*
 * A DiffUtil callback that compares two ChatInfo lists. Items are matched by id and their contents
 * by equals, and each changed pair yields a ChangePayload built from both versions.
 */
package com.synevik.library

import androidx.recyclerview.widget.DiffUtil

class MessageDiffCallback(
    private val oldList: List<ChatInfo>,
    private val newList: List<ChatInfo>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.id == new.id
    }

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Relies on ChatInfo's equals, so a difference in any compared field marks the item as
        // changed.
        return old == new
    }

    override fun getChangePayload(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Any? {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // DiffUtil calls this only for items whose ids match but whose contents differ.
        return ChangePayload(old, new)
    }

    class ChangePayload(
        oldItem: ChatInfo,
        newItem: ChatInfo,
    )
}

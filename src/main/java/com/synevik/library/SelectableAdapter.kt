/*
 * Base RecyclerView adapter that tracks which items are selected and matches them by path. The
 * constructor restores a selection from a list of paths. Subclasses toggle and query items, and
 * getSelectedPaths turns the selection back into paths.
 */
package com.synevik.library

import androidx.recyclerview.widget.RecyclerView

abstract class SelectableAdapter<VH : RecyclerView.ViewHolder, T : PathItem>(
    items: List<T>,
    selectedPaths: List<String>
) : RecyclerView.Adapter<VH>() {
    /**
     * Replacing items leaves selectedItems untouched.
     */
    var items: List<T> = items

    private val selectedItems: MutableList<T> = mutableListOf()

    /**
     * Adds each item whose path equals a given path; a duplicated path adds its item once per
     * occurrence.
     */
    private fun restoreSelection(paths: List<String>?) {
        if (paths == null) return
        items.forEach { item ->
            paths.forEach { if (item.path == it) selectedItems.add(item) }
        }
    }

    /**
     * Runs after items is assigned, because restoreSelection reads it.
     */
    init {
        restoreSelection(selectedPaths)
    }

    /**
     * Items whose path is null are left out.
     */
    fun getSelectedPaths(): ArrayList<String> {
        return ArrayList<String>().also { ar ->
            selectedItems.forEach { it.path?.let(ar::add) }
        }
    }

    fun selectAll() {
        selectedItems.clear()
        selectedItems.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Unlike selectAll and clearSelection, this does not call notifyDataSetChanged.
     */
    open fun toggleSelection(item: T) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }
    }

    open fun isSelected(item: T): Boolean {
        return selectedItems.contains(item)
    }

    open fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    open fun getSelectedCount() = selectedItems.size
}

package com.synevik.library

/**
 * The paths picked so far, by file type, up to maxCount of them in all (-1: no limit).
 */
object FilePickerManager {

    private var maxCount = -1
    private val paths = LinkedHashMap<Int, MutableList<String>>()

    fun getMaxCount(): Int = maxCount

    /**
     * A null path, a path already held, or one past the limit is not added.
     */
    fun addPath(path: String?, type: Int) {
        if (path == null || !canAddMore()) return
        val list = paths.getOrPut(type) { mutableListOf() }
        if (path !in list) list.add(path)
    }

    fun removePath(path: String, type: Int) {
        paths[type]?.remove(path)
    }

    fun canAddMore(): Boolean = maxCount == -1 || paths.values.sumOf { it.size } < maxCount
}

/*
 * Answers a file search by passing the constructor's query and the uploaded file's fields to the
 * inherited performSearch. The file name goes in as originModifiedDate.
 */
package com.synevik.library

internal class SearchDataSource(private val query: String?) : DataSource() {

    override suspend fun search(file: Message2.UploadedFile): ChatMessage2.FileInfo? {
        return performSearch(
            query = query,
            originModifiedDate = file.name,
            size = file.size,
            type = file.type,
            url = file.url,
            width = file.width,
            height = file.height
        )
    }
}

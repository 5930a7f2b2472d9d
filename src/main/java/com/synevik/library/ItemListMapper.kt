package com.synevik.library

class ItemListMapper {

    /**
     * Maps each [NKbSection] of the input list with a single [ItemMapper].
     */
    suspend fun mapItems(list: List<NKbSection>): List<Collection2> {
        // One mapper serves every section; an empty list gives an empty result.
        val mapper = ItemMapper()
        return list.map { section ->
            mapper.map(section)
        }
    }
}

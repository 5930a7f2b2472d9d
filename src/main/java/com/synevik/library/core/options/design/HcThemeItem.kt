package com.synevik.library.core.options.design

/**
 * A theme part that can be painted with the host's custom main color instead of its own colors.
 */
interface HcThemeItem {
    var customMainColor: Int?
    var usesCustomMainColor: Boolean
}

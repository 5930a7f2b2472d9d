/*
 * Keeps a row's adapter selection and background in step with its checkbox: every checked change
 * toggles the document's selection and picks gray or white.
 */
package com.synevik.library

import com.synevik.library.utils.views.HCSmoothCheckBox

class DocumentCheckListener constructor(
        private val adapter: DocumentAdapter,
        private val document: Document,
        private val binding: ItemDocBinding
) : HCSmoothCheckBox.OnCheckedChangeListener {
    override fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean) {
        adapter.toggleSelection(document)
        binding.root.setBackgroundResource(if (isChecked) R.color.bg_gray else R.color.hc_color_white)
    }
}

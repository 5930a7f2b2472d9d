/*
 * Shows a filterable list of documents with checkboxes and routes row taps into
 * FilePickerManager's picked paths. The adapter keeps the shown list, which the name filter can
 * narrow. Each bound row gets a fresh DocumentCheckListener that keeps SelectableAdapter's
 * selection and the row background in step with its checkbox. After every tap the optional
 * DocumentActionListener is told that the selection changed.
 */
package com.synevik.library

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class DocumentAdapter(
        context: Context,
        documents: List<Document>,
        selectedPaths: List<String>,
        private val listener: DocumentActionListener?
) : SelectableAdapter<DocumentAdapter.DocumentViewHolder, Document>(documents, selectedPaths), Filterable {

    private val context: Context = context
    /**
     * The list that is shown, possibly narrowed by the filter; getItemCount and onBindViewHolder
     * both index into it, so it must only be replaced as a whole, in publishResults.
     */
    private var documents: List<Document> = documents

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder =
            DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hc_layout_doc, parent, false))

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bind(documents[position], listener)
    }

    override fun getItemCount(): Int = documents.size

    override fun getFilter(): Filter = filter

    inner class DocumentViewHolder constructor(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val binding: ItemDocBinding = ItemDocBinding.bind(itemView)

        fun bind(document: Document,
                 listener: DocumentActionListener?) {

            val iconResId: Int = document.getFileType()?.iconRes ?: R.drawable.ic_hc_file_unknown

            binding.icon.setImageResource(iconResId)

            // The extension label is shown only for the unknown and PDF icons; if getFileType is
            // null it holds no text.
            if (iconResId == R.drawable.ic_hc_file_unknown || iconResId == R.drawable.ic_hc_file_pdf) {
                binding.extension.visibility = View.VISIBLE
                binding.extension.text = document.getFileType()?.name
            } else {
                binding.extension.visibility = View.GONE
            }

            binding.name.text = document.getName()
            // A size that is null or not a whole number is shown as 0 bytes.
            binding.size.text = Formatter.formatShortFileSize(context, document.getSize()?.toLongOrNull() ?: 0)

            binding.root.setOnClickListener {
                handleClick(document, listener)
            }
            binding.checkBox.setOnClickListener {
                handleClick(document, listener)
            }

            // Rows are recycled, so the old row's listener is removed first; otherwise setting
            // isChecked below would toggle the selection of whatever document the view held
            // before.
            binding.checkBox.setOnCheckedChangeListener(null)
            binding.checkBox.isChecked = isSelected(document)
            binding.root.setBackgroundResource(if (isSelected(document)) R.color.bg_gray else R.color.hc_color_white)
            binding.checkBox.visibility = if (isSelected(document)) View.VISIBLE else View.GONE

            // Attached only after the checkbox is set, so binding itself never toggles the
            // selection.
            binding.checkBox.setOnCheckedChangeListener(DocumentCheckListener(this@DocumentAdapter, document, binding))

        }

        private fun handleClick(document: Document, listener: DocumentActionListener?) {

            val filePath = document.getPath()

            // With a limit of one, a tap only adds the path: the checkbox is not flipped here.
            if (FilePickerManager.getMaxCount() == 1) {
                /* Single selection mode */
                FilePickerManager.addPath(filePath, 2)
            } else {

                /* If selected */
                if (binding.checkBox.isChecked) {

                    filePath?.let { FilePickerManager.removePath(it, 2) }
                    // The adapter selection and background are not changed here directly; the
                    // DocumentCheckListener set in bind handles them when the box reports the
                    // change.
                    binding.checkBox.setChecked(!binding.checkBox.isChecked, true)
                    binding.checkBox.visibility = View.GONE


                } else {

                    // At the limit the tap changes nothing, yet onSelectionChanged below still
                    // runs.
                    if (FilePickerManager.canAddMore()) {
                        FilePickerManager.addPath(filePath, 2)
                        binding.checkBox.setChecked(!binding.checkBox.isChecked, true)
                        binding.checkBox.visibility = View.VISIBLE

                    }

                }
            }
            // Runs after every tap, whatever branch was taken.
            listener?.onSelectionChanged()
        }
    }

    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val charString = charSequence.toString()

            // Filtering reads items, not the shown documents, so a new query is not limited to the
            // last query's results; an empty query shows all items.
            val filteredDocuments: List<Document> = if (charString.isEmpty()) {
                items
            } else {
                val filteredList = items.filter {

                    // Names are lowercased with Locale.ROOT before the match; the query is
                    // lowercased the same way. Documents without a name never match.
                    it.getName()?.lowercase(Locale.ROOT)?.contains(charString.lowercase(Locale.ROOT)) ?: false

                }
                // A copy, so the list held by the adapter is not the one produced by filter.
                filteredList.toMutableList()
            }

            return FilterResults().apply { values = filteredDocuments }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The whole shown list is swapped, so a full refresh follows rather than per-item
            // updates.
            this@DocumentAdapter.documents = filterResults.values as List<Document>
            notifyDataSetChanged()
        }
    }
}

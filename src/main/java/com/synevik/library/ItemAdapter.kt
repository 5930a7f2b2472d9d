/*
 * A RecyclerView adapter that shows MenuItem2 rows, each with an optional icon and a title. The
 * adapter keeps its own list, which setItems replaces as a whole. Each bound row passes its item
 * to the ItemClickListener when tapped.
 */
package com.synevik.library

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(
    @ColorRes private val iconColor: Int,
    @ColorRes val textColor: Int,
    private val typeface: Typeface?,
    private val listener: ItemClickListener
) :
    RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    private val items: MutableList<MenuItem2> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    fun setItems(items: List<MenuItem2>) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not appear until setItems is called again. notifyDataSetChanged then rebinds every
        // row.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    inner class ItemViewHolder(private val binding: ItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: MenuItem2, listener: ItemClickListener) {
            val imageView = binding.icon
            // A null iconRes leaves any drawable from a recycled view in place, but the line below
            // hides the view.
            item.iconRes?.let { iconRes -> imageView.setImageResource(iconRes) }
            imageView.setColorFilter(imageView.resolveColor(iconColor))
            imageView.isVisible = item.iconRes != null

            // A titleRes string takes precedence over item.text; if both are null, the title is
            // set to null.
            val textRes: String? = item.titleRes?.let { binding.root.context.getString(it) }
            val text: CharSequence? = textRes ?: item.text
            binding.title
                    .apply {
                        typeface = this@ItemAdapter.typeface
                        this.text = text
                        setTextColor(resolveColor(textColor))
                    }

            // The click listener is set again on each bind, so a recycled row reports its current
            // item.
            binding.root.setOnClickListener { listener.onItemClick(item) }
        }
    }

    interface ItemClickListener {
        fun onItemClick(item: MenuItem2)
    }
}

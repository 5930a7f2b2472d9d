package com.synevik.library

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of a message's options, one text row each; a tapped option goes to the ItemClickListener.
 */
class OptionsAdapter(
    private val options: List<ChatMessage.Option>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<OptionsAdapter.Holder>() {

    interface ItemClickListener {
        fun onItemClick(item: ChatMessage.Option)
    }

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        holder.view.text = option.text
        holder.view.setOnClickListener { listener.onItemClick(option) }
    }

    override fun getItemCount() = options.size
}

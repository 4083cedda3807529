/*
 * Shows a list of Item objects in a RecyclerView, one inflated row per item, and passes a tapped
 * item to a single callback. ListAdapter diffs each submitted list with ItemDiffCallback, so rows
 * are matched by id and redrawn when any field differs.
 */
package com.synerex.cpgoody.ui.component.itemselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.synerex.cpgoody.R

class ItemAdapter : ListAdapter<Item, ItemAdapter.ViewHolder>(ItemDiffCallback()) {

    private var onItemSelected: ((item: Item) -> Unit)? = null

    fun setOnItemSelected(onItemSelected: (item: Item) -> Unit) {
        this.onItemSelected = onItemSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, onItemClick(item))
    }

    /**
     * Built on each bind, so every row's listener captures its own item; the callback is read at
     * click time, so one set after binding still fires.
     */
    private fun onItemClick(item: Item) = View.OnClickListener {
        onItemSelected?.invoke(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Item?, onClick: View.OnClickListener? = null) {
            // A null item shows an empty label instead of a name left over from a recycled row.
            itemView.findViewById<TextView>(R.id.item).text = item?.name ?: ""
            itemView.setOnClickListener(onClick)
        }

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item, parent, false)
                return ViewHolder(view)
            }
        }
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<Item>() {

        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
            // Items are matched by id alone, so two items with the same id count as one row that
            // moved or changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
            // Data class equality compares both id and name, so a renamed item with the same id is
            // rebound.
            return oldItem == newItem
        }
    }
}

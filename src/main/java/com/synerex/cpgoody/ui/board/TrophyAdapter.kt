/*
 * Shows trophies in a grid, each cell loading the trophy icon and opening a dialog with the
 * trophy's description when tapped. A submitted list is diffed by TrophyDiffCallback, and then
 * each cell is bound through ViewHolder.bind. The click listener is replaced on every bind, so a
 * recycled cell always shows the description of the trophy it currently holds.
 */
package com.synerex.cpgoody.ui.board

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ralvoro.android.core.resource.getString
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadTrophyIcon
import com.synerex.cpgoody.feature.ranking.Trophy
import com.synerex.cpgoody.ui.component.SquareImageView

class TrophyAdapter : ListAdapter<Trophy, TrophyAdapter.ViewHolder>(TrophyDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(trophy: Trophy?) {
            // A null trophy returns early, so the cell keeps its previous icon and click listener.
            if(trophy == null) return
            // If the icon URL fails to load, the disabled-trophy drawable is shown instead.
            itemView.findViewById<SquareImageView>(R.id.trophy_image).loadTrophyIcon(
                url = trophy.trophyIconUrl,
                errorIcon = R.drawable.ic_trophy_disable)

            itemView.findViewById<SquareImageView>(R.id.trophy_image).apply {
                // The listener captures the trophy from this bind call, which is why it must be
                // set again on each bind rather than once in create.
                setOnClickListener {
                    MaterialAlertDialogBuilder(itemView.context, R.style.BaseDialog).apply {
                        setTitle(itemView.getString(R.string.trophy_info))
                        setMessage(trophy.description)
                        // The single OK button only dismisses the dialog; it changes no state.
                        setPositiveButton(itemView.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        create()
                    }.show()
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.grid_item_trophy, parent, false))
            }
        }
    }

    /**
     * Trophies are matched across updates by id; a matched trophy rebinds only when equals reports
     * that its contents changed.
     */
    class TrophyDiffCallback : DiffUtil.ItemCallback<Trophy>() {
        override fun areItemsTheSame(oldItem: Trophy, newItem: Trophy): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Trophy, newItem: Trophy): Boolean {
            return oldItem == newItem
        }
    }
}

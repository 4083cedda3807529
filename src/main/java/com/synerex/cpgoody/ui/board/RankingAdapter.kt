/*
 * Shows a ranking list in a RecyclerView, where one list type, fixed per adapter, decides how
 * every row is filled. The fragment or screen submits a list of Ranking, ListAdapter diffs it on a
 * background thread with RankingDiffCallback, and then onBindViewHolder passes each item together
 * with the adapter's type to ViewHolder.bind. Because rows are recycled, bind resets each
 * visibility it touches before setting it again.
 */
package com.synerex.cpgoody.ui.board

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.ranking.Ranking
import com.synerex.cpgoody.feature.ranking.RankingType

/**
 * The type is given once at construction, so the adapter cannot switch ranking types later;
 * showing a different ranking needs a new adapter.
 */
class RankingAdapter(
        @RankingType
        private val type: Int) : ListAdapter<Ranking, RankingAdapter.ViewHolder>(RankingDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(type, getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(@RankingType type: Int, ranking: Ranking) {
            // A null rank shows an empty number instead of the text "null".
            itemView.findViewById<AppCompatTextView>(R.id.tv_number).text = ranking.rank?.toString() ?: ""

            itemView.findViewById<ImageView>(R.id.avatar_image).loadCircleImage(
                    ranking.getAvatarUrl(type),
                    R.drawable.ic_account_circle)

            // Distance is converted from steps to kilometres, formatted, and followed by the
            // localized unit string.
            itemView.findViewById<TextView>(R.id.tv_distance).text = "${stepsToKilometers(ranking.distance).displayFormat()} ${itemView.getString(R.string.km)}"

            // A type other than these three branches leaves tv_name, tv_company and
            // ic_first_ranking as the recycled view last had them.
            when (type) {
                RankingType.MY_COMPANY -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = ranking.fullName
                    itemView.findViewById<TextView>(R.id.tv_company).gone()
                    // The icon is hidden first, because a recycled view may have been the top row
                    // before; only the row at adapter position 0 gets it back.
                    itemView.findViewById<ImageView>(R.id.ic_first_ranking).gone()
                    if (adapterPosition == 0)
                        itemView.findViewById<ImageView>(R.id.ic_first_ranking).visible()
                }

                RankingType.BETWEEN_COMPANY -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = ranking.companyName
                    // In this mode the company name is already the title, so the separate company
                    // line stays hidden.
                    itemView.findViewById<TextView>(R.id.tv_company).gone()
                    itemView.findViewById<ImageView>(R.id.ic_first_ranking).gone()
                    if (adapterPosition == 0)
                        itemView.findViewById<ImageView>(R.id.ic_first_ranking).visible()
                }

                RankingType.ALL_MEMBER -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = ranking.fullName
                    // In this mode no row gets the first-place icon.
                    itemView.findViewById<ImageView>(R.id.ic_first_ranking).gone()
                    itemView.findViewById<TextView>(R.id.tv_company).text = ranking.companyName
                    // The company line must be made visible again, because the other modes may
                    // have hidden it on this recycled view.
                    itemView.findViewById<TextView>(R.id.tv_company).visible()

                }


            }

        }

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_ranking, parent, false))
            }
        }
    }

    /**
     * Rows are paired across list updates by their rank, so an entry at the same rank counts as
     * the same row and only its contents are compared with equals.
     */
    class RankingDiffCallback : DiffUtil.ItemCallback<Ranking>() {
        override fun areItemsTheSame(oldItem: Ranking, newItem: Ranking): Boolean {
            return oldItem.rank == newItem.rank
        }

        override fun areContentsTheSame(oldItem: Ranking, newItem: Ranking): Boolean {
            return oldItem == newItem
        }
    }
}

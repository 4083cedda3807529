/*
 * Shows one ranking board, either within the user's company, between companies or across all
 * members, and reloads it each time the fragment starts. onCreate reads the board type from the
 * arguments. onViewCreated builds the list and header layout and registers the error callback.
 * onStart shows progress and fetches the ranking on an IO thread, then on the main thread fills
 * the top three, the header texts, the user's own row and the adapter. The single rankingType
 * value steers the adapter, the top-three layout, the header wording and whether the own row
 * appears.
 */
package com.synerex.cpgoody.ui.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.onGlobalLayout
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.ranking.Ranking
import com.synerex.cpgoody.feature.ranking.RankingType
import com.synerex.cpgoody.feature.ranking.RankingViewModel
import com.synerex.cpgoody.feature.ranking.RankingViewModelFactory
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.listdecoration.ListItemDecoration
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.fragment_ranking.*

class RankingFragment : BaseScreen(){

    // Stays MY_COMPANY when the fragment is created without arguments.
    @RankingType
    private var rankingType: Int = RankingType.MY_COMPANY

    private lateinit var rankingAdapter: RankingAdapter

    // The owner is the parent fragment when there is one, so several ranking fragments hosted by
    // the same parent share one RankingViewModel. Otherwise it is scoped to this fragment.
    private val rankingViewModel: RankingViewModel by lazy {
        ViewModelProvider(parentFragment ?: this, RankingViewModelFactory()).get(RankingViewModel::class.java)
    }

    companion object {
        /**
         * Stores the type under the "type" key that onCreate reads back; arguments are kept when
         * the fragment is re-created.
         */
        fun newInstance(@RankingType rankingType: Int) = RankingFragment().apply {
            val bundle = Bundle()
            bundle.putInt("type", rankingType)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With arguments that lack the key, getInt returns 0, which replaces the MY_COMPANY
        // default.
        arguments?.let {
            rankingType = it.getInt("type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ranking, container, false)
    }

    // This runs before onStart, so rankingAdapter is initialised before performGetRankingList uses
    // it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupComponents()
        subscribeUi()
    }

    // Loading here instead of in onViewCreated refreshes the board each time the screen comes back
    // to the foreground.
    override fun onStart() {
        super.onStart()
        indicator_layout.onProgress()
        performGetRankingList()
    }

    private fun setupComponents() {
        //Top Three
        top_three_layout.rankingType = rankingType

        // Sizes depend on the root width, so they are applied only after layout has measured the
        // root.
        updateHeaderListLayout()

        //Ranking List
        rankingAdapter = RankingAdapter(rankingType)
        ranking_list.layoutManager = LinearLayoutManager(context)
        ranking_list.addItemDecoration(
            ListItemDecoration(getDimension(R.dimen.space_8dp), null, false)
        )
        ranking_list.adapter = rankingAdapter
    }

    private fun subscribeUi() {
        // API errors go through errorHandler, which also hides the progress indicator.
        rankingViewModel.setOnHandleError { statusCode, message ->
            errorHandler(statusCode, message)
        }
    }

    // The network call runs off the main thread, and every view update is posted back to the main
    // thread.
    private fun performGetRankingList() {
        launchOnIoThread {
            val response = rankingViewModel.getRankingList(rankingType)
            runOnMainThread {
                // The view may already be destroyed when the IO call returns; then nothing is
                // shown.
                if (view == null) return@runOnMainThread
                indicator_layout?.hide()
                response?.also {
                    // True only when the list has at least one entry. Missing places get null, so
                    // a list of two fills first and second and passes null for third.
                    if (!it.rankingList.isNullOrEmpty() == true) {
                        val size = it.rankingList?.size ?: 0
                        top_three_layout.setFirstRanking(
                            if (size > 0) it.rankingList!![0] else null)
                        top_three_layout.setSecondRanking(
                            if (size > 1) it.rankingList!![1] else null)
                        top_three_layout.setThirdRanking(
                            if (size > 2) it.rankingList!![2] else null)
                    } else if (it.rankingList?.isEmpty() == true) {
                        showIndicatorToEmptyRanking()
                    }
                    // Total distance arrives in steps and is shown converted to kilometres.
                    tv_ranking_header_distance.text = "${it.totalDistance.stepsToKilometers().displayFormat()} ${getString(R.string.km)}"
                    // The header count differs by type: the member count for the company, the
                    // number of listed companies between companies, and a fixed 100 formatted into
                    // the excellent_work string for all members.
                    when(rankingType) {
                        RankingType.MY_COMPANY ->{
                            updateRankingHeaderName(it.memberCount)
                            updateMyRanking(it.parsedMyRanking)
                        }
                        RankingType.BETWEEN_COMPANY -> {
                            updateRankingHeaderName(it.rankingList?.size?: 0)
                            updateMyRanking(null)
                        }
                        RankingType.ALL_MEMBER ->{
                            updateRankingHeaderName(100)
                            updateMyRanking(it.parsedMyRanking)
                        }
                    }
                    // The whole list, including the top three, goes to the adapter.
                    rankingAdapter.submitList(it.rankingList)
                }
            }
        }
    }

    // Any other type value sets an empty message.
    private fun showIndicatorToEmptyRanking() {
        indicator_layout.errorText = (
            when (rankingType) {
                RankingType.MY_COMPANY -> {
                    getString(R.string.no_activity_in_company)
                }
                RankingType.BETWEEN_COMPANY -> {
                    getString(R.string.no_activity_in_business_group)
                }
                RankingType.ALL_MEMBER -> {
                    getString(R.string.no_activity_in_member)
                }
                else -> {
                    ""
                }
            }
        )
        indicator_layout.showIndicator()
    }

    // Each type builds its own label. MY_COMPANY gives the in_company text followed by " : 12" for
    // a count of 12, and ALL_MEMBER passes the count as the format argument of excellent_work.
    private fun updateRankingHeaderName(count: Int = 0) {
        tv_ranking_header_name.text = when (rankingType) {
            RankingType.MY_COMPANY -> {
                "${getString(R.string.in_company)} : $count"
            }
            RankingType.BETWEEN_COMPANY -> {
                "${getString(R.string.between_company)} : $count"
            }
            RankingType.ALL_MEMBER -> {
                getString(R.string.excellent_work, count)
            }
            else -> {
                ""
            }
        }
    }

    // The own row appears only outside BETWEEN_COMPANY, with a non-null ranking and a rank above
    // 3, because ranks 1 to 3 already show in the top three. A null rank counts as 0 and hides the
    // row; rank 4 shows it.
    private fun updateMyRanking(myRanking: Ranking?) {
        //Get Item not in top 3
        if (rankingType != RankingType.BETWEEN_COMPANY && myRanking != null && (myRanking.rank ?: 0) > 3) {
            my_ranking_layout.findViewById<AppCompatTextView>(R.id.tv_number).text = myRanking.rank?.toString() ?: ""
            // A blank avatar URL for this type falls back to the default account icon.
            val hasAvatarImage = !myRanking.getAvatarUrl(rankingType).isBlank()
            if (hasAvatarImage) {
                my_ranking_layout.findViewById<ImageView>(R.id.avatar_image).loadCircleImage(myRanking.getAvatarUrl(rankingType))
            } else if (!hasAvatarImage) {
                my_ranking_layout.findViewById<ImageView>(R.id.avatar_image).setImageResource(R.drawable.ic_account_circle)
            }
            my_ranking_layout.findViewById<AppCompatTextView>(R.id.tv_name).text = myRanking.fullName
            my_ranking_layout.findViewById<TextView>(R.id.tv_distance).text = "${myRanking.distance.stepsToKilometers().displayFormat()} ${getString(R.string.km)}"
            // BETWEEN_COMPANY never reaches this point, so only the two remaining types are
            // handled. The company name is hidden inside one's own company and shown across all
            // members.
            when(rankingType){
                RankingType.MY_COMPANY -> {
                    my_ranking_layout.findViewById<TextView>(R.id.tv_company).gone()
                }
                RankingType.ALL_MEMBER -> {
                    my_ranking_layout.findViewById<TextView>(R.id.tv_company).text = myRanking.companyName
                    my_ranking_layout.findViewById<TextView>(R.id.tv_company).visible()
                }
            }
            my_ranking_layout.visible()
            // Re-anchors the list below the own row, replacing the params from
            // updateHeaderListLayout, which placed it below the distance header with an 8dp top
            // margin.
            ranking_list.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(RelativeLayout.BELOW, my_ranking_layout.id)
            }
        } else {
            // When the row is hidden, the list keeps whichever layout params were last set.
            my_ranking_layout.gone()
        }
    }

    // The header labels get fixed fractions of the root width, and these fractions add up to more
    // than the full width.
    private fun updateHeaderListLayout() {
        root_layout.onGlobalLayout {
            // Integer arithmetic truncates: a 1081 px root gives 540 px for the name and 702 px
            // for the distance.
            val leftParamWidth = root_layout.width.times(50).div(100)
            val rightParamWidth = root_layout.width.times(65).div(100)
            tv_ranking_header_name.layoutParams = RelativeLayout.LayoutParams(
                leftParamWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.BELOW, top_three_layout.id)
            }
            tv_ranking_header_distance.layoutParams = RelativeLayout.LayoutParams(
                rightParamWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getDimension(R.dimen.space_16dp), 0, 0)
                // The distance is top-aligned with the name and pinned to the parent end, so the
                // name row's vertical position decides where both sit.
                addRule(RelativeLayout.ALIGN_TOP, tv_ranking_header_name.id)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            // This anchors the list under the header. A later call to updateMyRanking that shows
            // the own row replaces these params.
            ranking_list.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, getDimension(R.dimen.space_8dp), 0, 0)
                addRule(RelativeLayout.BELOW, tv_ranking_header_distance.id)
            }
        }
    }

    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        // The ?. call skips hiding when the view no longer exists.
        indicator_layout?.hide()
    }

    override fun onDestroyView() {
        ranking_list.recycledViewPool.clear() // This will reset the view holder cycle pool each time we navigate to new fragment
        super.onDestroyView()
    }
}

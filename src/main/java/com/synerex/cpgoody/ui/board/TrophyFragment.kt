/*
 * Shows a trophy screen: the user's name and round avatar, a trophy count line and a four-column
 * grid of trophies. onViewCreated sizes the header views, attaches the grid adapter, subscribes to
 * profile changes and view-model errors, shows the progress indicator and then loads the trophy
 * list on an IO thread. The result is posted back to the main thread, where it fills the count
 * text and the adapter. Errors from either view model go through errorHandler, which also hides
 * the indicator.
 */
package com.synerex.cpgoody.ui.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.onGlobalLayout
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.feature.ranking.RankingViewModel
import com.synerex.cpgoody.feature.ranking.RankingViewModelFactory
import com.synerex.cpgoody.feature.user.Profile
import com.synerex.cpgoody.feature.user.ProfileViewModel
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.fragment_trophy.*

class TrophyFragment : BaseScreen() {
    private lateinit var profileViewModel: ProfileViewModel
    internal lateinit var trophyAdapter: TrophyAdapter

    // Uses the parent fragment as the ViewModelStore owner when there is one, so other fragments
    // asking that parent for a RankingViewModel get the same instance. Without a parent, this
    // fragment owns its own instance.
    internal val rankingViewModel: RankingViewModel by lazy {
        ViewModelProvider(
            this.parentFragment ?: this,
            RankingViewModelFactory()
        ).get(RankingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned here because subscribeUi reads it in onViewCreated, and as a lateinit it would
        // throw if read first.
        profileViewModel = getProfileViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trophy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep this order: setupComponents creates trophyAdapter, which the load callback later
        // uses. subscribeUi installs the error handlers before the request starts, so a failure
        // can hide the indicator.
        setupComponents()
        subscribeUi()
        indicator_layout.onProgress()
        performGetTrophyList()
    }

    private fun setupComponents() {
        updateHeaderLayout()
        trophyAdapter = TrophyAdapter()
        trophy_grid.layoutManager = GridLayoutManager(context, 4)
        trophy_grid.adapter = trophyAdapter
    }

    private fun subscribeUi() {
        profileViewModel.profile.observe(viewLifecycleOwner, Observer {
            // Skips updates while the fragment is detached or has no view, since setProfileData
            // writes straight to the view properties.
            if (isAdded && view != null) {
                Logger.warning(simpleName(), "On profile changed: $it")
                setProfileData(it)
            }
        })

        profileViewModel.setOnHandleError { statusCode, message ->
            errorHandler(statusCode, message)
        }

        rankingViewModel.setOnHandleError { statusCode, message ->
            errorHandler(statusCode, message)
        }
    }

    private fun performGetTrophyList() {
        // The fetch runs off the main thread. The safe calls below leave those views untouched if
        // the view is already gone when the result arrives.
        launchOnIoThread {
            val trophies = rankingViewModel.getTrophyList()
            runOnMainThread {
                indicator_layout?.hide()
                // myTrophyCount is read after getTrophyList returns. With a count of 7 the text is
                // "7 " followed by the trophy string.
                tv_ranking_header_trophy?.text =
                    "${rankingViewModel.myTrophyCount} ${getString(R.string.trophy)}"
                trophyAdapter.submitList(trophies)
            }
        }
    }

    private fun setProfileData(profile: Profile?) {
        // A null profile clears the name and passes an empty URL, together with ic_account_circle,
        // to loadCircleImage.
        tv_username.text = profile?.fullName ?: ""
        profile_image.loadCircleImage(
            profile?.profileImageUrl ?: "",
            R.drawable.ic_account_circle,
            getDimension(R.dimen.space_2dp).toFloat(),
            getColor(R.color.backgroundSecondary)
        )
    }

    private fun updateHeaderLayout() {
        root_layout.onGlobalLayout {
            // Computed inside the global-layout callback, once root_layout has a measured width.
            // For a 1080px root, integer math gives 540px for the name and 702px for the trophy
            // text.
            val headerWidth = root_layout.width * 50 / 100 // percent
            val trophyWidth = root_layout.width * 65 / 100
            tv_ranking_header_name.layoutParams = RelativeLayout.LayoutParams(
                headerWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getDimension(R.dimen.space_16dp), 0, 0)
                // Chains the header: the name sits below the username and the trophy text aligns
                // to the name's top at the parent's end. The grid then goes below the trophy text.
                addRule(RelativeLayout.BELOW, tv_username.id)
            }
            tv_ranking_header_trophy.layoutParams = RelativeLayout.LayoutParams(
                trophyWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, getDimension(R.dimen.space_16dp), 0, 0)
                addRule(RelativeLayout.ALIGN_TOP, tv_ranking_header_name.id)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            trophy_grid.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, getDimension(R.dimen.space_16dp), 0, 0)
                addRule(RelativeLayout.BELOW, tv_ranking_header_trophy.id)
            }
        }
    }

    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        // Hides the spinner after a failure so it does not keep running.
        indicator_layout?.hide()
    }

    override fun onDestroyView() {
        // Clears pooled grid view holders and profile observers before the view is torn down.
        trophy_grid.recycledViewPool.clear()
        profileViewModel.profile.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}

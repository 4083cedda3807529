/*
 * Shows a before-and-after comparison of a user's photo, date, weight and BMI. When the view is
 * created, it sets up the toolbar with a tinted back icon, registers the error callback with the
 * view model, and switches to the loading state. It then fetches the comparison on an IO thread
 * and returns to the main thread to reveal the content and fill each view. If the view model
 * reports an error, the override below hides the spinner.
 */
package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getStringArray
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.getBmiDescriptionStringId
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.toDisplayDate
import com.synerex.cpgoody.feature.compare.BeforeAfter
import com.synerex.cpgoody.feature.compare.BeforeAfterViewModel
import com.synerex.cpgoody.feature.compare.BeforeAfterViewModelFactory
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread

class BeforeAfterScreen : BaseScreen() {

    /**
     * Built on first access through ViewModelProvider with the given factory, so it is scoped to
     * this screen's ViewModelStore.
     */
    private val beforeAfterViewModel: BeforeAfterViewModel by lazy {
        ViewModelProvider(
            this,
            BeforeAfterViewModelFactory()
        ).get(BeforeAfterViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_before_after, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val title = getString(R.string.app_name)

        val leftIcon = getDrawable(this, R.drawable.ic_back)?.also { icon ->
            icon.setColorFilter(getColor(this, R.color.iconPrimary))
        }

        initialToolbar(toolbar, title, homeButtonIndicator = leftIcon)

        // The error callback is registered before the fetch starts so that a failing request
        // reaches errorHandler. The loading state is set first so the empty layout stays hidden
        // until data arrives.
        subscribeUi()
        setViewsToLoading()
        performGetBeforeAfter()
    }

    private fun subscribeUi() {
        beforeAfterViewModel.setOnHandleError(::errorHandler)
    }

    private fun performGetBeforeAfter() {
        // getBeforeAfter runs off the main thread. Its result is handed back through
        // runOnMainThread because views may only be touched on the main thread.
        launchOnIoThread(this) {
            val afterBefore = beforeAfterViewModel.getBeforeAfter()

            runOnMainThread(this@BeforeAfterScreen) {
                // The content container becomes visible even when the result is null, and in that
                // case updateCompareData leaves the views unchanged.
                setViewsToShowContents()
                updateCompareData(afterBefore)
            }
        }
    }

    private fun updateCompareData(data: BeforeAfter?) {
        // Stops when there is no data, or when the view was destroyed while the request was
        // running, since every requireView call below would throw on a null view.
        if (data == null || view == null) return

        // A blank before URL falls back to the after URL, so both circles show the same photo in
        // that case.
        val profileUrl = if (data.before.profileImageUrl.isNotBlank()) {
            data.before.profileImageUrl
        } else {
            data.after.profileImageUrl
        }

        // Before
        requireView().findViewById<AppCompatImageView>(R.id.imv_before).loadCircleImage(
            profileUrl,
            R.drawable.ic_account_circle,
            getDimension(this, R.dimen.space_4dp).toFloat(),
            getColor(this, R.color.disable),
            true
        )

        // The stored date is read with the yyyy-MM-dd pattern and rendered with the localized
        // month names from the array resource.
        requireView().findViewById<TextView>(R.id.tv_date_before).text =
            data.before.date.toDisplayDate(
                "yyyy-MM-dd",
                getStringArray(this, R.array.months)
            )

        // The label and formatted value are joined with a colon and a space, for example the
        // weight label followed by the formatted weight.
        requireView().findViewById<TextView>(R.id.tv_weight_before).text =
            getString(R.string.weight) + ": " + data.before.weight.displayFormat()

        requireView().findViewById<TextView>(R.id.tv_bmi_before).text =
            getString(R.string.bmi) + ": " + data.before.bmi.displayFormat()

        // The BMI value is mapped to a string resource id, which getString then resolves to the
        // category text.
        requireView().findViewById<TextView>(R.id.tv_bmi_description_before).text =
            getString(data.before.bmi.getBmiDescriptionStringId())

        // After
        requireView().findViewById<AppCompatImageView>(R.id.imv_after).loadCircleImage(
            data.after.profileImageUrl,
            R.drawable.ic_account_circle,
            getDimension(this, R.dimen.space_4dp).toFloat(),
            getColor(this, R.color.colorPrimary),
            true
        )

        requireView().findViewById<TextView>(R.id.tv_date_after).text =
            data.after.date.toDisplayDate(
                "yyyy-MM-dd",
                getStringArray(this, R.array.months)
            )

        requireView().findViewById<TextView>(R.id.tv_weight_after).text =
            getString(R.string.weight) + ": " + data.after.weight.displayFormat()

        requireView().findViewById<TextView>(R.id.tv_bmi_after).text =
            getString(R.string.bmi) + ": " + data.after.bmi.displayFormat()

        requireView().findViewById<TextView>(R.id.tv_bmi_description_after).text =
            getString(data.after.bmi.getBmiDescriptionStringId())
    }

    private fun setViewsToLoading() {
        // requireView is used because this runs from onViewCreated, where the view always exists.
        requireView().findViewById<ConstraintLayout>(R.id.content_container)?.gone()
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visible()
    }

    private fun setViewsToShowContents() {
        // This uses the nullable view because it runs after the asynchronous fetch, when the view
        // may already be gone.
        view?.findViewById<ConstraintLayout>(R.id.content_container)?.visible()
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.gone()
    }

    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        // Only the spinner is hidden here, so after an error the content container stays gone.
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.gone()
    }
}

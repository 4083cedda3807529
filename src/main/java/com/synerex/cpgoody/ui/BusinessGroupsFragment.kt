/*
 * Shows two tappable labels that let the user pick a business group and then one of its companies
 * from item-selection dialogs, keeping the chosen ids and names in a view model that outlives the
 * view. A business-group tap opens the dialog at once if groups are already loaded, and otherwise
 * loads them on an IO coroutine and opens the dialog when loading succeeds. A company tap opens
 * only after a business group is chosen. Both dialogs report back through one onItemSelected
 * callback, which uses onSelectItemType to tell them apart and passes each choice to the parent
 * fragment or activity.
 */
package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.ralvoro.android.core.view.showToast
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.showDialog
import com.synerex.cpgoody.feature.company.BusinessGroupsViewModel
import com.synerex.cpgoody.feature.company.BusinessGroupsViewModelFactory
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.itemselection.Item
import com.synerex.cpgoody.ui.component.itemselection.ItemSelectionDialog
import com.synerex.cpgoody.utility.cancelCoroutines
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread

import kotlinx.coroutines.delay

class BusinessGroupsFragment : BaseScreen(), ItemSelectionDialog.OnItemSelectedListener {

    companion object {
        /**
         * Tags for which dialog was opened last, so the single onItemSelected callback knows
         * whether the item is a business group or a company.
         */
        private const val ITEM_TYPE_BU = 1
        private const val ITEM_TYPE_COMPANY = 2
    }

    private val buGroupsViewModel: BusinessGroupsViewModel by lazy {
        ViewModelProvider(this, BusinessGroupsViewModelFactory())[BusinessGroupsViewModel::class.java]
    }
    /**
     * Set just before each dialog is shown; the dialogs carry no type of their own, so the tag
     * must match the dialog that is open.
     */
    private var onSelectItemType = ITEM_TYPE_BU

    /**
     * Looked up on the parent fragment first, then on the activity; if neither implements it,
     * selections are only stored locally.
     */
    interface OnSelectListener {
        fun onSelectBusinessGroup(businessGroupId: Int)

        fun onSelectCompany(companyId: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_business_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupComponents()
        subscribeUi()
    }

    private fun setupComponents() {
        // An id of 0 means nothing is chosen, so the label keeps its layout text unless both the
        // id is non-zero and the name is non-blank.
        if (buGroupsViewModel.currentBusinessGroupId != 0 && buGroupsViewModel.currentBusinessGroupName.isNotBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_business_group).text = buGroupsViewModel.currentBusinessGroupName
        }

        if (buGroupsViewModel.currentCompanyId != 0 && buGroupsViewModel.currentCompanyName.isNotBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_company).text = buGroupsViewModel.currentCompanyName
        }
    }

    private fun subscribeUi() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_business_group).setOnClickListener {
            disableAllButton()
            onClickBusinessGroup()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_company).setOnClickListener {
            disableAllButton()
            onClickCompany()
        }

        // Errors raised by the view model are routed to errorHandler from BaseScreen.
        buGroupsViewModel.setOnHandleError(::errorHandler)
    }

    fun getCompanyId(): Int = buGroupsViewModel.currentCompanyId

    fun getBusinessGroupId(): Int = buGroupsViewModel.currentBusinessGroupId

    // region ButtonOnClick
    private fun onClickBusinessGroup() {
        val isBusinessGroupLoaded = buGroupsViewModel.isBusinessGroupLoaded
        // When groups are not loaded, a toast is shown and the dialog opens later from
        // loadBusinessGroup, but only if the load succeeds.
        if (isBusinessGroupLoaded) {
            showBusinessGroupDialog()
        } else if (!isBusinessGroupLoaded) {
            showToast(getString(R.string.download) + " " + getString(R.string.business_group) + "...")
            loadBusinessGroup()
        }
    }
    private fun onClickCompany() {
        // A business group id of 0 means none is chosen yet.
        val isSelectedBusinessGroup = buGroupsViewModel.currentBusinessGroupId != 0
        if (isSelectedBusinessGroup) {
            showCompaniesDialog()
        } else if (!isSelectedBusinessGroup) {
            showToast(R.string.select_business_group_required)
        }
    }
    // endregion

    //region ShowDialog
    internal fun showBusinessGroupDialog() {
        onSelectItemType = ITEM_TYPE_BU
        showDialog(ItemSelectionDialog.newInstance(getString(R.string.select_business_group), buGroupsViewModel.businessGroupItems))
    }

    private fun showCompaniesDialog() {
        onSelectItemType = ITEM_TYPE_COMPANY
        showDialog(ItemSelectionDialog.newInstance(getString(R.string.select_company), buGroupsViewModel.companyGroupItems))
    }
    //endregion

    private fun loadBusinessGroup() {
        // Blocks repeated taps from starting parallel loads while the request runs. Clickability
        // is restored on the main thread after the load, or in onDestroyView if the view goes away
        // first.
        requireView().findViewById<AppCompatTextView>(R.id.tv_business_group).isClickable = false
        launchOnIoThread {
            val result = buGroupsViewModel.loadBusinessGroup()
            runOnMainThread {
                requireView().findViewById<AppCompatTextView>(R.id.tv_business_group)?.isClickable = true
                // If the load returns false, the label becomes clickable again but no dialog
                // opens.
                if (result) {
                    showBusinessGroupDialog()
                }
            }
        }
    }

    override fun onItemSelected(item: Item) {
        when (onSelectItemType) {
            ITEM_TYPE_BU -> {
                buGroupsViewModel.currentBusinessGroupId = item.id
                buGroupsViewModel.currentBusinessGroupName = item.name
                requireView().findViewById<AppCompatTextView>(R.id.tv_business_group).text = item.name

                getOnSelectListener()?.onSelectBusinessGroup(item.id)

                // A new business group clears the company id and resets its label. The old company
                // name stays in the view model, but setupComponents also checks the id, so the
                // stale name is not shown.
                buGroupsViewModel.currentCompanyId = 0
                requireView().findViewById<AppCompatTextView>(R.id.tv_company).text = getString(R.string.company)

                // After 400 ms, the company picker opens by itself; onClickCompany now sees the
                // new non-zero group id.
                launchOnMainThread(400) { onClickCompany() }
            }

            ITEM_TYPE_COMPANY -> {
                buGroupsViewModel.currentCompanyId = item.id
                buGroupsViewModel.currentCompanyName = item.name
                requireView().findViewById<AppCompatTextView>(R.id.tv_company).text = item.name

                getOnSelectListener()?.onSelectCompany(item.id)
            }
        }
    }

    private fun getOnSelectListener(): OnSelectListener? {
        if (parentFragment is OnSelectListener) {
            return parentFragment as OnSelectListener
        }
        if (activity is OnSelectListener) {
            return activity as OnSelectListener
        }
        return null
    }

    /**
     * Disables both labels for 1000 ms so a quick double tap cannot open two dialogs. This uses
     * isEnabled, which is separate from the isClickable flag set during loading.
     */
    private fun disableAllButton() {
        launchOnMainThread {
            requireView().findViewById<AppCompatTextView>(R.id.tv_business_group)?.isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_company)?.isEnabled = false

            delay(1000)

            requireView().findViewById<AppCompatTextView>(R.id.tv_business_group)?.isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.tv_company)?.isEnabled = true
        }
    }

    override fun onDestroyView() {
        // Runs before cancelCoroutines because a cancelled load never reaches the main-thread
        // block that would make the label clickable again.
        requireView().findViewById<AppCompatTextView>(R.id.tv_business_group)?.isClickable = true
        cancelCoroutines()
        super.onDestroyView()
    }
}

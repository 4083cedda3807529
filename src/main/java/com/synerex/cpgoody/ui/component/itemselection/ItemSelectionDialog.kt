/*
 * Shows a dialog that lists items, optionally with a search box that filters them by name, and
 * reports the tapped item to the hosting fragment or activity. newInstance stores the list in
 * fields, onCreateDialog inflates the layout, and setupComponents wires an ItemAdapter and the
 * SearchView. onQueryTextChange then resubmits a filtered copy of the original list. A tap goes
 * through onItemSelected, which notifies the first parent implementing OnItemSelectedListener and
 * then dismisses. The fields are not saved to a Bundle, so a dialog recreated by the system has no
 * items.
 */
package com.synerex.cpgoody.ui.component.itemselection

import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SearchView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.ui.component.listdecoration.ListItemDecoration

import java.util.Locale

class ItemSelectionDialog : DialogFragment(), SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private var title: String? = null
    /**
     * Always the full list, so each filter starts from every item rather than from the last
     * result.
     */
    private lateinit var items: List<Item>
    private lateinit var adapter: ItemAdapter
    private lateinit var rootView: View
    private var showSearchView: Boolean = true
    private var showBottomAction: Boolean = true

    /**
     * Implemented by the parent fragment or the activity to receive the chosen item.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(item: Item)
    }

    companion object {
        fun newInstance(
            title: String? = null,
            items: List<Item>,
            showSearchView: Boolean = true,
            showBottomAction: Boolean = true
        ): ItemSelectionDialog {
            return ItemSelectionDialog().apply {
                this.title = title
                this.items = items
                this.showSearchView = showSearchView
                this.showBottomAction = showBottomAction
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance false, the fields set in newInstance are not kept when the fragment
        // is recreated.
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the keyboard hidden when the window opens; onCreateDialog applies the same mode to
        // the dialog it builds.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent because the alert dialog hosts this view; setupComponents
        // reads rootView, so this must come first.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_item_selection, null)
        setupComponents()
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.BaseDialog)
        if (title != null)
            builder.setTitle(title ?: getString(R.string.select_item))
        if (showBottomAction)
            // The only button just closes the dialog without selecting anything.
            builder.setPositiveButton(R.string.cancel) { di, _ -> di.dismiss() }
        builder.setView(rootView)
        return builder.create().apply {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    private fun setupComponents() {
        with(rootView.findViewById<RecyclerView>(R.id.list)) {
            layoutManager = LinearLayoutManager(this@ItemSelectionDialog.context)
            addItemDecoration(
                ListItemDecoration(
                    drawable = getDrawable(R.drawable.list_item_divider),
                    horizontalLeft = false,
                    verticalTop = false
                )
            )
        }
        adapter = ItemAdapter()
        // Taps reach this dialog's onItemSelected, which forwards the item and dismisses.
        adapter.setOnItemSelected(::onItemSelected)
        rootView.findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Items are only set when the dialog was created through newInstance
        if (this::items.isInitialized)
            adapter.submitList(items)
        if (showSearchView)
            with(rootView.findViewById<SearchView>(R.id.search_view)) {
                val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
                // Links the search box to the activity's searchable configuration.
                setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
                // Keeps the query field expanded instead of collapsing it to an icon.
                setIconifiedByDefault(false)
                setOnQueryTextListener(this@ItemSelectionDialog)
                setOnCloseListener(this@ItemSelectionDialog)
                // Clearing focus and hiding the keyboard stop the keyboard from opening along with
                // the dialog.
                clearFocus()
                hideKeyboard()
                visible()
            }
        else
            rootView.findViewById<SearchView>(R.id.search_view).gone()
    }

    private fun onItemSelected(item: Item) {
        // With no listening parent, a tap only closes the dialog.
        getOnItemSelectedFromParent()?.onItemSelected(item)
        dismiss()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Filtering already runs on every change, so submitting only clears focus; returning true
        // marks the query as handled.
        rootView.findViewById<SearchView>(R.id.search_view).clearFocus()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // A dialog recreated by the system has no items to filter.
        if (!this::items.isInitialized) return true
        // Matching is a case-insensitive substring test: with items "Red" and "Green", typing "RE"
        // keeps both, and a blank query restores the full list.
        val newList = if (newText.isNullOrBlank())
            items
        else
            items.filter { item ->
                item.name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))
            }
        adapter.submitList(newList)
        return true
    }

    override fun onClose(): Boolean {
        // Returning false lets the SearchView handle closing as usual.
        return false
    }

    private fun getOnItemSelectedFromParent(): OnItemSelectedListener? {
        return when {
            // When both implement the listener, the parent fragment wins over the activity.
            parentFragment is OnItemSelectedListener -> parentFragment as OnItemSelectedListener
            activity is OnItemSelectedListener -> activity as OnItemSelectedListener
            else -> null
        }
    }
}

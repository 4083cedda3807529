/*
 * Presents the given Menu entries in a bottom sheet as single-line, centred text rows and sends
 * the chosen entry's id and title back to whoever hosts the sheet. newInstance stores the list in
 * the fragment arguments, and onCreate copies it into menuList. onCreateView passes the inflated
 * RelativeLayout to createUi, which adds a row for each entry and a divider between rows.
 * onViewCreated then hooks up the cancel button. A row tap dismisses the sheet and calls
 * onOptionsItemSelected on the parent fragment or the activity, using a MenuItem built from that
 * entry.
 */
package com.synerex.cpgoody.ui.mental.comment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralvoro.android.core.fragment.childFragmentCount
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.matchParent
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.helper.menu.Menu
import com.synerex.cpgoody.utility.runOnMainThread

import java.util.ArrayList

class MenuMentalEditBottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        private const val KEY_MENU_LIST = "menuList"

        /**
         * Storing the list in the arguments bundle lets it survive fragment recreation, because
         * onCreate reads it from there and not from a field.
         */
        fun newInstance(menuList: ArrayList<Menu>): MenuMentalEditBottomSheetDialog {
            val dialog = MenuMentalEditBottomSheetDialog()
            val args = Bundle()
            args.putParcelableArrayList(KEY_MENU_LIST, menuList)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * This is set only in onCreate when arguments are present. createUi depends on it, so
     * instances should come from newInstance. A missing key falls back to an empty list, and the
     * sheet then shows no rows.
     */
    private lateinit var menuList: ArrayList<Menu>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)
        arguments?.let {
            menuList = it.getParcelableArrayList(KEY_MENU_LIST) ?: arrayListOf()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.bottom_sheet_menu, container, false)
        val scrollView = root.findViewById<NestedScrollView>(R.id.scroll_view)
        val menuView = scrollView.findViewById<RelativeLayout>(R.id.menu_list)
        createUi(menuView)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must follow onCreateView, because subscribeUi looks up the cancel button through
        // requireView.
        subscribeUi()
    }

    override fun onResume() {
        super.onResume()
        Logger.info(
            this.simpleName(),
            "Count: ${parentFragment?.childFragmentCount()}"
        )
    }

    private fun subscribeUi() {
        val btnCancel = requireView().findViewById<TextView>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            dismiss()
        }
    }

    private fun createUi(menuListView: RelativeLayout) {
        for (index in 0 until menuList.size) {
            val menu = menuList[index]
            val menuView = AppCompatTextView(requireContext()).apply {
                // The generated id lets the following divider or row anchor itself with
                // RelativeLayout.BELOW.
                id = View.generateViewId()
                text = menu.title
                isClickable = true
                minHeight = getDimension(R.dimen.space_56dp)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER
                setTextColor(menu.color)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.text_title).toFloat())
                // On API levels below 23 no selectable background is resolved, and the row keeps
                // its default background.
                if (Build.VERSION.SDK_INT >= 23) {
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                    setBackgroundResource(typedValue.resourceId)
                }
            }

            // Stack each item below the last child already added
            val layoutParams = RelativeLayout.LayoutParams(menuView.matchParent(), menuView.warpContent()).apply {
                // The first row has no anchor and sits at the top. Every later row anchors to the
                // last child, which is the divider added after the row before it. Two entries give
                // row, divider, row.
                if (menuListView.childCount > 0) {
                    val previousItem = menuListView.getChildAt(menuListView.childCount - 1)
                    addRule(RelativeLayout.BELOW, previousItem.id)
                }
            }
            menuView.layoutParams = layoutParams
            menuView.setOnClickListener {
                runOnMainThread {
                    dismiss()
                    onMenuSelected(menu.id, menu.title)
                }
            }

            menuListView.addView(menuView)

            // Divider between items, not after the last one
            if (menuList.size > 0 && (index + 1) < (menuList.size)) {
                val line = View(context)
                line.id = View.generateViewId()
                line.setBackgroundColor(line.getColor(R.color.backgroundBottomSheetLineMenu))
                val lineParams = RelativeLayout.LayoutParams(line.matchParent(), line.getDimension(R.dimen.space_1dp)).apply {
                    // The last child here is the row just added, so the divider is placed directly
                    // beneath it.
                    val previousItem = menuListView.getChildAt(menuListView.childCount - 1)
                    addRule(RelativeLayout.BELOW, previousItem.id)
                }
                line.layoutParams = lineParams
                menuListView.addView(line)
            }
        }
    }

    // Wraps the selection in a MenuItem and passes it to the parent fragment, or else the activity
    private fun onMenuSelected(itemId: Int, title: String) {
        // Only one item is added to the builder, so getItem(0) returns the tapped entry's id and
        // title.
        val hackMenuBuild = MenuBuilder(requireContext())
        hackMenuBuild.add(android.view.Menu.NONE, itemId, android.view.Menu.NONE, title)
        // Because onOptionsItemSelected yields a non-null Boolean, the activity is reached only
        // when parentFragment is null, whatever the parent returns.
        parentFragment?.run {
            onOptionsItemSelected(hackMenuBuild.getItem(0))
        } ?: activity?.let {
            it.onOptionsItemSelected(hackMenuBuild.getItem(0))
        }
    }
}

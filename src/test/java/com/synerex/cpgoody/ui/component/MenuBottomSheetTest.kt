/*
 * Checks that tapping an item in MenuBottomSheet reaches the parent fragment's
 * onOptionsItemSelected with that item's id. A host fragment that only records the id is added to
 * a plain activity, the sheet is shown in the host's child manager, and the third row is tapped.
 */
package com.synerex.cpgoody.ui.component

import android.os.Looper
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.helper.menu.Menu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuBottomSheetTest {

    class Host : Fragment() {
        /**
         * Records the id of the last item passed to onOptionsItemSelected.
         */
        var selectedId = 0
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            selectedId = item.itemId
            return true
        }
    }

    @Test
    fun tappedMenuGoesToParentFragment() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container gets the id main_fragment_container, and the host is added into it.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_fragment_container })
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(R.id.main_fragment_container, host).commitNow()

        MenuBottomSheet.newInstance(arrayListOf(Menu(1000, "Profile"), Menu(1002, "Logout")))
            .showNow(host.childFragmentManager, "menu")
        val sheet = host.childFragmentManager.findFragmentByTag("menu")!!
        // Children alternate item, divider, item.
        sheet.requireView().findViewById<RelativeLayout>(R.id.menu_list)!!.getChildAt(2).performClick()
        // Runs work posted to the main looper, so the selection reaches the host before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1002, host.selectedId)
    }
}

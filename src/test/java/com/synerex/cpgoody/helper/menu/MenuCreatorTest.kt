/*
 * Checks MenuCreator's menu lists and the Parcelable form of Menu. The first test compares the ids
 * in order and marks which items use R.color.red. The second writes a Menu to a Parcel and reads
 * it back.
 */
package com.synerex.cpgoody.helper.menu

import android.os.Parcel
import androidx.core.content.ContextCompat
import org.robolectric.RuntimeEnvironment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_HIDE
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_SHOW
import com.synerex.cpgoody.config.MENU_MENTAL_DELETE
import com.synerex.cpgoody.config.MENU_MENTAL_EDIT
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuCreatorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val red = ContextCompat.getColor(context, R.color.red)

    @Test
    fun menusCarryTheIdsTheirHandlersWaitForAndOnlyDestructiveItemsAreRed() {
        val home = MenuCreator().createHomeMenu(context)
        assertEquals(listOf(MENU_PROFILE, MENU_HISTORY, MENU_SIGN_OUT), home.map { it.id })
        // In the home menu only sign-out is red; in the edit menu only delete.
        assertEquals(listOf(false, false, true), home.map { it.color == red })
        val edit = MenuCreator().mentalEditMent(context)
        assertEquals(listOf(MENU_MENTAL_EDIT, MENU_MENTAL_DELETE), edit.map { it.id })
        assertEquals(listOf(false, true), edit.map { it.color == red })
        // Both admin menus are checked by their second item only.
        assertEquals(MENU_MENTAL_ADMIN_HIDE, MenuCreator().mentalAdminHide(context)[1].id)
        assertEquals(MENU_MENTAL_ADMIN_SHOW, MenuCreator().mentalAdminShow(context)[1].id)
    }

    @Test
    fun menuSurvivesTheParcelThatCarriesItToTheBottomSheet() {
        val parcel = Parcel.obtain()
        Menu(1002, context.getString(R.string.logout), red).writeToParcel(parcel, 0)
        // The read position must go back to 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0)
        assertEquals(Menu(1002, context.getString(R.string.logout), red), Menu.createFromParcel(parcel))
    }
}

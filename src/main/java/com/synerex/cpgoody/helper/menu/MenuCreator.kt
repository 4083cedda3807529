/*
 * Builds the ordered lists of Menu entries for several option sets: home, profile, the
 * news-or-activity choice, edit/delete, and two admin variants. Each method resolves its titles
 * from string resources and its colors from color resources through the given Context at call
 * time. The returned Menu objects therefore hold plain text and an ARGB int, with nothing left to
 * resolve. Every call returns a new mutable list in the order the entries were added. The ids come
 * from the config constants, so a click handler can switch on Menu.id.
 */
package com.synerex.cpgoody.helper.menu

import android.content.Context
import androidx.core.content.ContextCompat
import com.synerex.cpgoody.R
import com.synerex.cpgoody.config.MENU_CHANGE_PASSWORD
import com.synerex.cpgoody.config.MENU_CHANGE_PROFILE_IMAGE
import com.synerex.cpgoody.config.MENU_CREATE_ACTIVITY
import com.synerex.cpgoody.config.MENU_CREATE_NEWS
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_HIDE
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_SHOW
import com.synerex.cpgoody.config.MENU_MENTAL_DELETE
import com.synerex.cpgoody.config.MENU_MENTAL_EDIT
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT

class MenuCreator {

    /**
     * Only logout (MENU_SIGN_OUT) is tinted red; profile and history use textColorBottomSheet.
     */
    fun createHomeMenu(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(
                MENU_PROFILE, context.getString(R.string.profile),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                MENU_HISTORY, context.getString(R.string.history_activity),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                MENU_SIGN_OUT, context.getString(R.string.logout),
                ContextCompat.getColor(context, R.color.red)
            )
        )
        // Each call builds a fresh list, so a caller may modify it without affecting later menus.
        return menu
    }

    /**
     * Resolves the shared color once and reuses it for both entries, while the other builders call
     * getColor for each entry.
     */
    fun createProfileMenu(context: Context): ArrayList<Menu> {
        val color = ContextCompat.getColor(context, R.color.textColorBottomSheet)
        val menu = ArrayList<Menu>()
        menu.add(Menu(MENU_CHANGE_PROFILE_IMAGE, context.getString(R.string.change_profile_image), color))
        menu.add(Menu(MENU_CHANGE_PASSWORD, context.getString(R.string.change_password), color))
        return menu
    }

    /**
     * Both entries use the same bottom-sheet color, so only the ids MENU_CREATE_NEWS and
     * MENU_CREATE_ACTIVITY tell news apart from activity.
     */
    fun createAddNewsType(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(
                MENU_CREATE_NEWS,
                context.getString(R.string.news),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                MENU_CREATE_ACTIVITY,
                context.getString(R.string.activity),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        return menu
    }

    /**
     * Edit comes before delete; delete is tinted red like logout, and edit uses
     * textColorBottomSheet.
     */
    fun mentalEditMent(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(MENU_MENTAL_EDIT, context.getString(R.string.edit),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                MENU_MENTAL_DELETE,
                context.getString(R.string.delete),
                ContextCompat.getColor(context, R.color.red)
            )
        )
        return menu
    }

    /**
     * Both admin builders start with the same MENU_MENTAL_ADMIN entry in emoji_black and differ
     * only in the blue second entry: this one offers MENU_MENTAL_ADMIN_HIDE, and mentalAdminShow
     * offers MENU_MENTAL_ADMIN_SHOW.
     */
    fun mentalAdminHide(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(MENU_MENTAL_ADMIN, context.getString(R.string.admin_rights),
                ContextCompat.getColor(context, R.color.emoji_black)
            )
        )
        menu.add(
            Menu(
                MENU_MENTAL_ADMIN_HIDE,
                context.getString(R.string.hide_comments),
                ContextCompat.getColor(context, R.color.blue)
            )
        )
        return menu
    }

    /**
     * Mirrors mentalAdminHide, so keep the shared admin entry identical in both when changing it.
     */
    fun mentalAdminShow(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(MENU_MENTAL_ADMIN, context.getString(R.string.admin_rights),
                ContextCompat.getColor(context, R.color.emoji_black)
            )
        )
        menu.add(
            Menu(
                MENU_MENTAL_ADMIN_SHOW,
                context.getString(R.string.show_comments),
                ContextCompat.getColor(context, R.color.blue)
            )
        )
        return menu
    }
}

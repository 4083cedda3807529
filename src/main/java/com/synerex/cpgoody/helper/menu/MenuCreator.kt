package com.synerex.cpgoody.helper.menu

import android.content.Context
import androidx.core.content.ContextCompat
import com.synerex.cpgoody.R

/**
 * Every call builds a new ArrayList, so callers can change the result without affecting later
 * menus. Ids are hard-coded and nothing checks them for clashes.
 */
class MenuCreator {

    /**
     * Only logout (1002) is tinted red; profile and history use textColorBottomSheet.
     */
    fun createHomeMenu(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(
                1000, context.getString(R.string.profile),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                1001, context.getString(R.string.history_activity),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                1002, context.getString(R.string.logout),
                ContextCompat.getColor(context, R.color.red)
            )
        )
        return menu
    }

    fun createProfileMenu(context: Context): ArrayList<Menu> {
        val color = ContextCompat.getColor(context, R.color.textColorBottomSheet)
        val menu = ArrayList<Menu>()
        menu.add(Menu(1004, context.getString(R.string.change_profile_image), color))
        menu.add(Menu(1005, context.getString(R.string.change_password), color))
        return menu
    }

    fun createAddNewsType(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(
                1008,
                context.getString(R.string.news),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                1009,
                context.getString(R.string.activity),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        return menu
    }

    /**
     * Delete (1031) is red; edit (1030) uses the normal bottom-sheet text color.
     */
    fun mentalEditMent(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(1030, context.getString(R.string.edit),
                ContextCompat.getColor(context, R.color.textColorBottomSheet)
            )
        )
        menu.add(
            Menu(
                1031,
                context.getString(R.string.delete),
                ContextCompat.getColor(context, R.color.red)
            )
        )
        return menu
    }

    /**
     * Matches mentalAdminShow except for the second item (1033 hide, 1034 show). Both lists keep
     * id 1032 for admin rights, so that item has the same id in either list.
     */
    fun mentalAdminHide(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(1032, context.getString(R.string.admin_rights),
                ContextCompat.getColor(context, R.color.emoji_black)
            )
        )
        menu.add(
            Menu(
                1033,
                context.getString(R.string.hide_comments),
                ContextCompat.getColor(context, R.color.blue)
            )
        )
        return menu
    }

    fun mentalAdminShow(context: Context): ArrayList<Menu> {
        val menu = ArrayList<Menu>()
        menu.add(
            Menu(1032, context.getString(R.string.admin_rights),
                ContextCompat.getColor(context, R.color.emoji_black)
            )
        )
        menu.add(
            Menu(
                1034,
                context.getString(R.string.show_comments),
                ContextCompat.getColor(context, R.color.blue)
            )
        )
        return menu
    }
}

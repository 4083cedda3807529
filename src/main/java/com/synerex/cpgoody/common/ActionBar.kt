/*
 * Attach a fragment's Toolbar as the host activity's support action bar, then set its title and up
 * button. getToolbar reads whatever bar the activity currently holds, so initialToolbar sets the
 * bar before the helpers run; with no bar set, the helpers do nothing and return null.
 */
package com.synerex.cpgoody.common

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ralvoro.android.core.resource.getColor
import com.synerex.cpgoody.R

fun Fragment.getToolbar() : ActionBar? =
    getAppCompatActivity().supportActionBar

fun Fragment.initialToolbar(toolbar: Toolbar, title: String? = null, @ColorRes titleColor: Int? = null, homeButtonIndicator: Drawable? = null) {
    getAppCompatActivity().setSupportActionBar(toolbar)
    // If the toolbar layout lacks this view, the result is null and the title falls back to the
    // built-in action bar title.
    val tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
    setToolbarTitle(title, tvTitle, titleColor)
    setToolbarHomeButton(homeButtonIndicator)
}

fun Fragment.setToolbarHomeButton(homeButtonIndicator: Drawable? = null) =
    getToolbar()?.run {
        // A null indicator turns the up button off completely.
        setHomeButtonEnabled(homeButtonIndicator != null)
        setDisplayHomeAsUpEnabled(homeButtonIndicator != null)
        setHomeAsUpIndicator(homeButtonIndicator)
    }

fun Fragment.setToolbarTitle(title: String?, tvTitle: TextView? = null, @ColorRes colorTitle: Int? = null) =
    getToolbar()?.run{
        if(tvTitle != null) {
            setDisplayShowTitleEnabled(false)
            setTitle("")
            tvTitle.text = title ?: ""
            colorTitle?.let { tvTitle.setTextColor(getColor(it)) }
        }
        else{
            setDisplayShowTitleEnabled(title != null)
            setTitle(title ?: "")
        }
    }

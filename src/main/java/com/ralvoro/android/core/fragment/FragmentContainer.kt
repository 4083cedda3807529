/*
 * Holds one shared view id, View.NO_ID until setId (assignId from Java) changes it.
 */
package com.ralvoro.android.core.fragment

import android.view.View

class FragmentContainer {
    companion object {
        @JvmStatic
        var id = View.NO_ID

        @JvmName("assignId")
        fun setId(id: Int) {
            this.id = id
        }
    }
}

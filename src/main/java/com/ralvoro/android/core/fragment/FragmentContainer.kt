package com.ralvoro.android.core.fragment

class FragmentContainer {
    companion object {
        @JvmStatic
        var id = -0x1

        @JvmName("assignId")
        fun setId(id: Int) {
            this.id = id
        }
    }
}

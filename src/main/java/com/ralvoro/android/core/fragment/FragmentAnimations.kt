/*
 * Four animation resource ids passed together to setCustomAnimations.
 */
package com.ralvoro.android.core.fragment

data class FragmentAnimations(
    var enter: Int,
    var exit: Int,
    var popEnter: Int,
    var popExit: Int
)

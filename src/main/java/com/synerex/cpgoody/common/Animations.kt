/*
 * Presets of four animation resource IDs for fragment transitions, each passed to
 * FragmentAnimations in the same slot order.
 */
package com.synerex.cpgoody.common

import com.ralvoro.android.core.fragment.FragmentAnimations
import com.synerex.cpgoody.R

fun slideBottomToTop() = FragmentAnimations(
    R.anim.translate_from_bottom, R.anim.translate_to_top_5_percent,
    R.anim.translate_from_top_5_percent, R.anim.translate_to_bottom
)

fun slideRightToLeft() = FragmentAnimations(
    R.anim.translate_from_right, R.anim.translate_to_left,
    R.anim.translate_from_left, R.anim.translate_to_right
)

/**
 * The 0 in the last slot passes no resource for that transition.
 */
fun slideRightToLeftWithOutExit() = FragmentAnimations(
    R.anim.translate_from_right, R.anim.translate_to_left,
    R.anim.translate_from_left, 0
)

fun fadeIn() = FragmentAnimations(
    R.anim.fade_in, R.anim.fade_out,
    R.anim.fade_in, R.anim.fade_out
)

/**
 * Uses the same resources as fadeIn, with each pair swapped.
 */
fun fadeOut() = FragmentAnimations(
    R.anim.fade_out, R.anim.fade_in,
    R.anim.fade_out, R.anim.fade_in
)

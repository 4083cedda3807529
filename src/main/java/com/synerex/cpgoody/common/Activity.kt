/*
 * Casts the fragment's host to AppCompatActivity, so it throws when the fragment is detached.
 */
package com.synerex.cpgoody.common

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun Fragment.getAppCompatActivity() = activity as AppCompatActivity

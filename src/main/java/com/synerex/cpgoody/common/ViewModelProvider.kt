/*
 * Gets ProfileViewModel through ProfileViewModelFactory, scoped to an activity's ViewModelStore so
 * that the fragments of one activity share one instance.
 */
package com.synerex.cpgoody.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.synerex.cpgoody.feature.user.ProfileViewModel
import com.synerex.cpgoody.feature.user.ProfileViewModelFactory

fun FragmentActivity.getProfileViewModel() = ViewModelProvider(this, ProfileViewModelFactory())[ProfileViewModel::class.java]

fun Fragment.getProfileViewModel() = if (activity != null) {
    activity!!.getProfileViewModel()
} else {
    // Without an activity, the fragment's own store is used, which gives a separate instance.
    ViewModelProvider(this, ProfileViewModelFactory())[ProfileViewModel::class.java]
}

/**
 * JvmName avoids a JVM signature clash with the extension above, which also compiles to a static
 * getProfileViewModel(Fragment).
 */
@JvmName("getProfileViewModelOf")
fun getProfileViewModel(fragment: Fragment) = fragment.getProfileViewModel()

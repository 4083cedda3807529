package com.ralvoro.android.core.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.fragmentCount(): Int {
    return supportFragmentManager.fragments.size
}

fun FragmentActivity.fragmentBackStackCount(): Int {
    return supportFragmentManager.backStackEntryCount
}

fun FragmentActivity.fragments(): List<Fragment> {
    return supportFragmentManager.fragments
}

/**
 * Add fragment without replacing the previous
 *
 * @param fragment Fragment for add or replace
 * @param animations Transition animation
 * @param containerViewId If you want to add fragment instead of replace then assign container id before call addFragment
 * @param hidePrevious Limit count of previous fragment that need hide when add new fragment
 * @param tag Tag name of new fragment
 */
fun FragmentActivity.addFragment(
    fragment: Fragment,
    animations: FragmentAnimations? = null,
    containerViewId: Int = FragmentContainer.id,
    hidePrevious: Int = 1,
    tag: String? = null,
) {
    // If there is no container, or the activity is finishing or destroyed, nothing happens and no
    // error is raised.
    if (containerViewId != View.NO_ID && !isFinishing && !isDestroyed) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animations != null) {
            transaction.setCustomAnimations(
                animations.enter,
                animations.exit,
                animations.popEnter,
                animations.popExit
            )
        }
        // Hides only the newest hidePrevious fragments. For example, with 3 fragments and
        // hidePrevious 1, only index 2 is hidden (3 - 2 = 1). A value of 0 or less hides none. A
        // failure here is logged, and the add still goes ahead.
        try {
            // Hide fragment previous
            val count = fragmentCount()
            (count - 1 downTo 0).forEach { i ->
                if (count - i <= hidePrevious) {
                    supportFragmentManager.fragments[i]?.also {
                        transaction.hide(it)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        transaction.add(containerViewId, fragment, tag)
        // Uses the tag as the back-stack name, so popping this entry removes the new fragment and
        // shows the hidden ones again.
        transaction.addToBackStack(tag)
        // Commits even after state has been saved, so this change can be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss()

        // Force to run pending fragment transaction immediately
        supportFragmentManager.executePendingTransactions()
    }
}

/**
 * Replace previous fragment
 *
 * @param fragment Fragment for add or replace
 * @param animations Transition animation
 * @param containerViewId If you want to add fragment instead of replace then assign container id before call addFragment
 * @param addToBackStack Set false if you dont want to add fragment to back stack
 * @param clearFragment Clear all fragment before add new one
 * @param tag Tag name of new fragment
 */
fun FragmentActivity.replaceFragment(
    fragment: Fragment,
    animations: FragmentAnimations? = null,
    containerViewId: Int = FragmentContainer.id,
    addToBackStack: Boolean = true,
    clearFragment: Boolean = false,
    tag: String? = null
) {
    if (containerViewId != View.NO_ID && !isFinishing && !isDestroyed) {
        if (clearFragment) {
            // Runs before this transaction begins, because clearing commits and executes its own
            // transactions right away.
            clearFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (animations != null) {
            transaction.setCustomAnimations(
                animations.enter,
                animations.exit,
                animations.popEnter,
                animations.popExit
            )
        }
        // Without a back-stack entry, back cannot undo this replace.
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.replace(containerViewId, fragment, tag)
        transaction.commitAllowingStateLoss()

        // Force to run pending fragment transaction immediately
        supportFragmentManager.executePendingTransactions()
    }
}

/**
 * Replace previous fragment; fragAnim is the transition animation. The transaction always allows
 * state loss, whatever allowStateLoss says.
 */
fun FragmentActivity.replaceFragment(
    fragment: Fragment,
    fragAnim: FragmentAnimations? = null,
    addToBackStack: Boolean = true,
    allowStateLoss: Boolean
) {
    replaceFragment(fragment, fragAnim, addToBackStack = addToBackStack)
}

/**
 * Remove fragment by given backStack count.
 */
fun FragmentActivity.popFragment(backStackCount: Int = 1) {
    // Stops early if a pop throws. Extra iterations do nothing once the back stack is empty. A
    // count of 0 or less pops nothing.
    for (i in 0 until backStackCount) {
        try {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.executePendingTransactions() // force to run pending fragment transaction
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            break
        }
    }
}

/**
 * Clear all fragment
 */
fun FragmentActivity.clearFragment() {
    try {
        // Pops every back-stack entry first. Fragments that were never on the back stack stay
        // until the loop below removes them.
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.executePendingTransactions()
        }
        (fragmentCount() - 1 downTo 0).forEach { i ->
            supportFragmentManager.fragments[i]?.also {
                // Goes from the last index down so earlier indices stay valid after each removal.
                // Any failure is logged and ends the clearing.
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(it)
                transaction.commitAllowingStateLoss()

                // Force to run pending fragment transaction immediately
                supportFragmentManager.executePendingTransactions()
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Returns 0 when the fragment is not attached to an activity.
 */
fun Fragment.fragmentCount(): Int {
    return activity?.fragmentCount() ?: 0
}

fun Fragment.fragmentBackStackCount(): Int {
    return activity?.fragmentBackStackCount() ?: 0
}

/**
 * Returns null, not an empty list, when detached.
 */
fun Fragment.fragments(): List<Fragment>? {
    return activity?.fragments()
}

/**
 * Add fragment without replacing the previous
 *
 * @param fragment Fragment for add or replace
 * @param anim Transition animation
 * @param containerViewId If you want to add fragment instead of replace then assign container id before call addFragment
 * @param hidePrevious Limit count of previous fragment that need hide when add new fragment
 * @param tag Tag name of new fragment
 */
fun Fragment.addFragment(
    fragment: Fragment,
    anim: FragmentAnimations? = null,
    containerViewId: Int = FragmentContainer.id,
    hidePrevious: Int = 1,
    tag: String? = null
) {
    activity?.addFragment(fragment, anim, containerViewId, hidePrevious, tag)
}

/**
 * Replace previous fragment
 *
 * @param fragment Fragment for add or replace
 * @param animations Transition animation
 * @param containerViewId If you want to add fragment instead of replace then assign container id before call addFragment
 * @param addToBackStack Set false if you dont want to add fragment to back stack
 * @param clearFragment Clear all fragment before add new one
 * @param tag Tag name of new fragment
 * @param popUpTo Same as clearFragment, and so are clearBackStack and isClearBackStack
 * @param isAddToBackStack Same as addToBackStack
 */
fun Fragment.replaceFragment(
    fragment: Fragment,
    animations: FragmentAnimations? = null,
    containerViewId: Int = FragmentContainer.id,
    addToBackStack: Boolean = true,
    clearFragment: Boolean = false,
    tag: String? = null,
    popUpTo: Boolean = false,
    clearBackStack: Boolean = false,
    isAddToBackStack: Boolean = addToBackStack,
    isClearBackStack: Boolean = false
) {
    activity?.replaceFragment(fragment, animations, containerViewId, isAddToBackStack, clearFragment || popUpTo || clearBackStack || isClearBackStack, tag)
}

@JvmName("replaceFragmentOf")
fun replaceFragment(screen: Fragment, fragment: Fragment, animations: FragmentAnimations? = null) =
    screen.replaceFragment(fragment, animations)

/**
 * Clear all fragment
 */
fun Fragment.clearFragment() {
    activity?.clearFragment()
}

/**
 * Remove fragment by given backStack count.
 */
fun Fragment.popFragment(backStackCount: Int = 1) {
    activity?.popFragment(backStackCount)
}

/**
 * Does nothing when the fragment is not attached.
 */
fun Fragment.onBackPressed() {
    activity?.onBackPressed()
}

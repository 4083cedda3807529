/*
 * Extension functions read and change a Fragment's child fragment manager. They count children,
 * pop or clear the back stack, and add or replace children with optional custom animations. Each
 * function checks isAdded first and, when the fragment is not added, returns an empty result or
 * does nothing. Add and replace commit while allowing state loss, then execute pending
 * transactions so the change is applied before returning.
 */
package com.ralvoro.android.core.fragment

import androidx.fragment.app.Fragment

fun Fragment.childFragmentCount(): Int {
    if (!isAdded)
        return 0

    return childFragmentManager.fragments.size
}

val Fragment.childFragmentCount: Int get() = childFragmentCount()

fun Fragment.childFragmentBackStackCount(): Int {
    if (!isAdded)
        return 0

    return childFragmentManager.backStackEntryCount
}

fun Fragment.childFragments(): List<Fragment> {
    if (!isAdded)
        return listOf()

    return childFragmentManager.fragments
}

fun Fragment.popChildFragment(
    backStackCount: Int = 1
) {
    if (!isAdded)
        return

    // Pops at most backStackCount entries. The check inside the loop skips remaining iterations
    // once the stack is empty, and a failed pop is printed while the loop continues.
    for (count in 0 until backStackCount) {
        if (childFragmentManager.backStackEntryCount > 0) {
            try {
                childFragmentManager.popBackStackImmediate()
                childFragmentManager.executePendingTransactions()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}

fun Fragment.clearChildFragment() {
    if (!isAdded)
        return

    try {
        // Popping the whole back stack first undoes transactions that were added to it. Children
        // committed without the back stack stay and are removed below.
        while (childFragmentManager.backStackEntryCount > 0)
            childFragmentManager.popBackStackImmediate()

        // Going from the last index down keeps lower indices valid, because each executed removal
        // shrinks the fragments list.
        for (index in childFragmentCount() - 1 downTo 0) {
            val fragment = childFragmentManager.fragments[index]
            if (fragment != null) {
                childFragmentManager.beginTransaction().apply {
                    remove(fragment)
                }.commit()
                childFragmentManager.executePendingTransactions()
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun Fragment.addChildFragment(
    containerId: Int,
    childFragment: Fragment,
    animations: FragmentAnimations? = null,
    hidePrevious: Int = 1,
    tag: String? = null
) {
    if (!isAdded)
        return

    val transaction = childFragmentManager.beginTransaction()
    animations?.apply {
        transaction.setCustomAnimations(
            enter,
            exit,
            popEnter,
            popExit
        )
    }
    try {
        // Hide up to the last [hidePrevious] child fragments
        val count = childFragmentCount()
        for (index in count - 1 downTo 0)
            // With count 4 and hidePrevious 1, only index 3 satisfies 4 - 3 <= 1, so only the
            // newest child is hidden. hidePrevious 0 hides none.
            if ((count - index) <= hidePrevious)
                childFragmentManager.fragments[index]?.let {
                    transaction.hide(it)
                }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    transaction.add(containerId, childFragment, tag)
    transaction.addToBackStack(tag)
    transaction.commitAllowingStateLoss()
    childFragmentManager.executePendingTransactions()
}

fun Fragment.replaceChildFragment(
    containerId: Int,
    childFragment: Fragment,
    animations: FragmentAnimations? = null,
    addToBackStack: Boolean = true,
    clearChildFragment: Boolean = false,
    tag: String? = null,
    popUpTo: Boolean = false
) {
    if (!isAdded)
        return

    // popUpTo is another name for clearChildFragment
    if (clearChildFragment || popUpTo)
        // Clearing runs as separate transactions before the new transaction begins.
        this.clearChildFragment()

    val transaction = childFragmentManager.beginTransaction()
    animations?.apply {
        transaction.setCustomAnimations(
            enter,
            exit,
            popEnter,
            popExit
        )
    }
    if (addToBackStack) transaction.addToBackStack(tag)
    transaction.replace(containerId, childFragment, tag)
    transaction.commitAllowingStateLoss()
    childFragmentManager.executePendingTransactions()
}

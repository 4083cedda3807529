package com.synerex.cpgoody.utility

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.WeakHashMap

private val fragmentScopes = WeakHashMap<LifecycleOwner, CoroutineScope>()

/**
 * One scope per fragment and one per view of it, made on first use (on the main thread): what is
 * launched while the fragment has a view is cancelled when that view is destroyed, what is launched
 * before it when the fragment is destroyed, and both when cancelCoroutines is called.
 */
private val Fragment.coroutineScope: CoroutineScope
    get() = (if (view != null) viewLifecycleOwner else this).let { owner ->
        synchronized(fragmentScopes) {
            fragmentScopes.getOrPut(owner) {
                owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) synchronized(fragmentScopes) { fragmentScopes.remove(owner) }?.cancel()
                })
                CoroutineScope(SupervisorJob() + Dispatchers.Main)
            }
        }
    }

fun Fragment.cancelCoroutines() {
    synchronized(fragmentScopes) { listOfNotNull(fragmentScopes.remove(this), view?.let { fragmentScopes.remove(viewLifecycleOwner) }) }.forEach { it.cancel() }
}

/**
 * Does nothing while the fragment has no activity.
 */
fun Fragment.runOnMainThread(block: () -> Unit) {
    activity?.runOnUiThread(block)
}

fun Activity.runOnMainThread(block: () -> Unit) = runOnUiThread(block)

@JvmName("runOnMainThreadOf")
fun runOnMainThread(fragment: Fragment, block: () -> Unit) = fragment.runOnMainThread(block)

fun Fragment.launchOnIoThread(block: suspend CoroutineScope.() -> Unit): Job =
    coroutineScope.launch(Dispatchers.IO, block = block)

fun Activity.launchOnIoThread(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.IO).launch(block = block)

@JvmName("launchOnIoThreadOf")
fun launchOnIoThread(fragment: Fragment, block: suspend CoroutineScope.() -> Unit) = fragment.launchOnIoThread(block)

fun Fragment.launchOnMainThread(delayed: Long = 0, block: suspend CoroutineScope.() -> Unit): Job =
    coroutineScope.launch {
        delay(delayed)
        block()
    }

package com.synerex.cpgoody.utility

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.WeakHashMap

private val fragmentScopes = WeakHashMap<Fragment, CoroutineScope>()

/**
 * One scope per fragment, made on first use (on the main thread) and cancelled when the fragment
 * is destroyed or cancelCoroutines is called.
 */
private val Fragment.coroutineScope: CoroutineScope
    get() = synchronized(fragmentScopes) {
        fragmentScopes.getOrPut(this) {
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) cancelCoroutines()
            })
            CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }
    }

fun Fragment.cancelCoroutines() {
    synchronized(fragmentScopes) { fragmentScopes.remove(this) }?.cancel()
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

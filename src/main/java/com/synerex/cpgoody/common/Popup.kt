/*
 * Helpers that let a fragment or activity show dialogs, bottom sheets, snackbars and a blocking
 * update prompt. Most fragment helpers first check isAdded and view, so nothing is shown for a
 * detached fragment or one without a view. They attach through childFragmentManager, so the dialog
 * belongs to that fragment. Tags join the dialog's class name with the current time in
 * milliseconds, so repeated shows of one class seldom collide.
 */
package com.synerex.cpgoody.common

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.ralvoro.android.core.view.showToast
import com.synerex.cpgoody.R
import com.synerex.cpgoody.utility.runOnMainThread

fun Fragment.showDialog(dialog: DialogFragment) {
    if (isAdded && view != null) {
        val ft = childFragmentManager.beginTransaction()
        ft.add(dialog, dialog.javaClass.simpleName + System.currentTimeMillis())
        // commitAllowingStateLoss lets the add go through even after the host's state has been
        // saved, where commit would throw; the dialog may then be missing after a restore.
        ft.commitAllowingStateLoss()
    }
}

/**
 * Same body as showDialog, so both behave identically.
 */
fun Fragment.showDialogFragment(dialog: DialogFragment) {
    if (isAdded && view != null) {
        val ft = childFragmentManager.beginTransaction()
        ft.add(dialog, dialog.javaClass.simpleName + System.currentTimeMillis())
        ft.commitAllowingStateLoss()
    }
}

fun Fragment.showAlertDialog(
    title: String? = null,
    message: String?,
    onPositiveClick: (() -> Unit)? = null,
    positiveText: String? = null,
    onNegativeClick: (() -> Unit)? = null,
    negativeText: String? = null,
    cancelable: Boolean = true
) {
    if (isAdded && view != null) {
        // context!! holds here because isAdded was checked just above.
        with(MaterialAlertDialogBuilder(context!!, R.style.BaseDialog)) {
            setCancelable(cancelable)
            // A null message is shown as an empty one.
            setMessage(message ?: "")
            if (title != null) {
                setTitle(title)
            }
            // The positive button is always present, labelled R.string.ok unless positiveText is
            // given; the callback runs before the dialog is dismissed.
            setPositiveButton(positiveText ?: getString(R.string.ok)) { dialogInterface, _ ->
                onPositiveClick?.invoke()
                dialogInterface.dismiss()
            }
            // The negative button appears only when negativeText is given, so onNegativeClick
            // alone is never reachable.
            if (negativeText != null) {
                setNegativeButton(negativeText) { dialogInterface, _ ->
                    onNegativeClick?.invoke()
                    dialogInterface.dismiss()
                }
            }
            create().show()
        }
    }
}

fun Fragment.showBottomDialog(bottomSheet: DialogFragment) {
    if (isAdded && view != null) {
        // show() can throw, for example an IllegalStateException after state is saved; runCatching
        // prints the stack trace instead of crashing.
        runCatching {
            bottomSheet.show(
                childFragmentManager,
                bottomSheet.javaClass.simpleName + System.currentTimeMillis()
            )
        }.onFailure { it.printStackTrace() }
    }
}

fun Fragment.showBottomDialogAllowingStateLoss(bottomSheet: DialogFragment) {
    try {
        // Unlike the other helpers there is no isAdded check; it uses fragmentManager, the manager
        // holding this fragment, with the fixed tag "snooze_dialog". When fragmentManager is null,
        // nothing happens.
        fragmentManager?.beginTransaction()?.apply {
            add(bottomSheet, "snooze_dialog")
            commitAllowingStateLoss()
        }
    } catch (e: IllegalStateException) {
        try {
            Log.e("ignored", e.message ?: "")
        } catch (ex: IllegalStateException) {
        }
    }
}

fun show(manager: FragmentManager?, tag: String) {
    try {
        val ft = manager!!.beginTransaction()
        ft.commit()
    } catch (e: Exception) {
    }
}

/**
 * Same as showBottomDialog but typed to BottomSheetDialogFragment.
 */
fun Fragment.showBottomSheet(bottomSheet: BottomSheetDialogFragment) {
    if (isAdded && view != null) {
        runCatching {
            bottomSheet.show(
                childFragmentManager,
                bottomSheet.javaClass.simpleName + System.currentTimeMillis()
            )
        }.onFailure { it.printStackTrace() }
    }
}

/**
 * Shows a Snackbar on [v], or on the fragment's view when [v] is null, with LENGTH_SHORT duration by default
 */
fun Fragment.showSnackBar(message: String, duration: Int = Snackbar.LENGTH_SHORT, v: View? = null) {
    // An explicit v takes priority, otherwise the fragment's view is used, and when neither exists
    // no snackbar is shown.
    if (v != null) {
        runOnMainThread { Snackbar.make(v, message, duration).show() }
    } else if (view != null) {
        runOnMainThread {
            Snackbar.make(view!!, message, duration).show()
        }
    }
}

/**
 * Builds a non-cancelable dialog whose only button sends the user to the app's store listing.
 */
fun FragmentActivity.showForceUpdateAppDialog() {
    MaterialAlertDialogBuilder(this, R.style.BaseDialog).run {
        setCancelable(false)
        setTitle(R.string.new_version_available)
        setMessage(R.string.update_app_info_msg)
        setPositiveButton(R.string.update) { dialog, _ ->
            dialog.dismiss()
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.synerex.cpgoody"))
            // resolveActivity returns null when no app can handle the intent, so startActivity
            // runs only when a handler exists. The store-app link is tried first, then the web
            // page, and a toast is shown when neither resolves.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // no store app handles the link, fall back to the web page
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.synerex.cpgoody"))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    showToast(R.string.device_not_support_google_play)
                }
            }
        }
        create().show()
    }
}

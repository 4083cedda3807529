/*
 * Checks runtime permissions for a Context, Activity or Fragment and, when given a request code,
 * asks the system for the ones still denied. Below API level M every check reports granted,
 * because permissions there are granted at install time. After a request, the caller's
 * permission-result callback passes its grant results to allPermissionsGranted.
 * shouldShowPermissionRationale tells whether to explain before asking again.
 */
package com.ralvoro.android.core.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Context.havePermission(permission: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Every denied permission is collected before deciding, so an empty array yields true; this
 * Context version never requests anything.
 */
fun Context.havePermissions(permissions: Array<String>): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    val deniedPermissions = ArrayList<String>()
    permissions.forEach {
        if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(it)
        }
    }
    return deniedPermissions.isEmpty()
}

/**
 * Only the denied subset is requested, so granted permissions are not asked again, and a null
 * requestCode makes this a pure check. The result reflects the state before any request, so false
 * means the answer arrives later in the permission callback.
 */
fun Activity.havePermissions(permissions: Array<String>, requestCode: Int? = null): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    val deniedPermissions = ArrayList<String>()
    permissions.forEach {
        if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(it)
        }
    }
    if (deniedPermissions.isNotEmpty() && requestCode != null) {
        requestPermissions(deniedPermissions.toTypedArray(), requestCode)
    }
    return deniedPermissions.isEmpty()
}

fun Activity.havePermission(permission: String, requestCode: Int? = null): Boolean {
    val havePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    } else true

    if (!havePermission && requestCode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(arrayOf(permission), requestCode)
    }
    return havePermission
}

fun Fragment.havePermissions(permissions: Array<String>, requestCode: Int? = null): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
    val deniedPermissions = ArrayList<String>()
    permissions.forEach {
        // context!! throws if the fragment is not attached, so call this only while it is
        // attached.
        if (ContextCompat.checkSelfPermission(context!!, it) != PackageManager.PERMISSION_GRANTED) {
            deniedPermissions.add(it)
        }
    }
    if (deniedPermissions.isNotEmpty() && requestCode != null) {
        requestPermissions(deniedPermissions.toTypedArray(), requestCode)
    }
    return deniedPermissions.isEmpty()
}

/**
 * The extension compiles to a static method with this same JVM signature, so the wrapper needs its
 * own JVM name.
 */
@JvmName("havePermissionsOf")
fun havePermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int? = null): Boolean =
    fragment.havePermissions(permissions, requestCode)

fun Fragment.havePermission(permission: String, requestCode: Int? = null): Boolean {
    val havePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
    // This is the Fragment's own requestPermissions, so results go to the fragment's callback
    // rather than the activity's.
    if (!havePermission && requestCode != null) {
        requestPermissions(arrayOf(permission), requestCode)
    }
    return havePermission
}

/**
 * An empty array counts as not granted: [] gives false, [GRANTED, GRANTED] gives true, and any
 * DENIED entry gives false.
 */
fun Activity.allPermissionsGranted(grantResults: IntArray): Boolean {
    return grantResults.run {
        isNotEmpty() && all { it == PackageManager.PERMISSION_GRANTED }
    }
}

fun Fragment.allPermissionsGranted(grantResults: IntArray): Boolean {
    return grantResults.run {
        isNotEmpty() && all { it == PackageManager.PERMISSION_GRANTED }
    }
}

@JvmName("allPermissionsGrantedOf")
fun allPermissionsGranted(fragment: Fragment, grantResults: IntArray): Boolean = fragment.allPermissionsGranted(grantResults)

/**
 * Every listed permission must warrant a rationale, so [a, b] where only a does gives false; an
 * empty array gives true through all().
 */
fun Activity.shouldShowPermissionRationale(permissions: Array<String>): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else {
        permissions.all {
            shouldShowRequestPermissionRationale(it)
        }
    }
}

/**
 * Unlike the Activity version there is no API-level branch, so the result always comes from the
 * Fragment's own rationale check.
 */
fun Fragment.shouldShowPermissionRationale(permissions: Array<String>): Boolean {
    return permissions.all {
        shouldShowRequestPermissionRationale(it)
    }
}

@JvmName("shouldShowPermissionRationaleOf")
fun shouldShowPermissionRationale(fragment: Fragment, permissions: Array<String>): Boolean =
    fragment.shouldShowPermissionRationale(permissions)

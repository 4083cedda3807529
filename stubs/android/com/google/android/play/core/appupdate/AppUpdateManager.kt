// Stand-in for Play Core's in-app update (com.google.android.play:core 1.x), because no registry
// here serves it and there is no app store to ask: it always answers that no update is available,
// so no update flow starts and no install state is ever reported.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

object AppUpdateManagerFactory {
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}

class AppUpdateManager {

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo())

    /** Starts no flow, as no update is available; returns whether a flow was started. */
    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int): Boolean = false

    fun registerListener(listener: InstallStateUpdatedListener) {}

    fun unregisterListener(listener: InstallStateUpdatedListener) {}

    /** Nothing was downloaded, so there is nothing to install. */
    fun completeUpdate() {}
}

class AppUpdateInfo {

    fun updateAvailability(): Int = UpdateAvailability.UPDATE_NOT_AVAILABLE

    fun isUpdateTypeAllowed(appUpdateType: Int): Boolean = false
}

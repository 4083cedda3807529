// Stand-in for Play Core's in-app update constants (com.google.android.play:core 1.x), which no
// registry here serves. The values only need to differ from each other within each group.
package com.google.android.play.core.install.model

import android.app.Activity

object AppUpdateType {
    const val FLEXIBLE = 0
    const val IMMEDIATE = 1
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}

object InstallStatus {
    const val INSTALLED = 1
    const val DOWNLOADED = 2
}

object ActivityResult {
    // Set apart from RESULT_OK and RESULT_CANCELED, which the same onActivityResult also receives.
    const val RESULT_IN_APP_UPDATE_FAILED = Activity.RESULT_FIRST_USER
}

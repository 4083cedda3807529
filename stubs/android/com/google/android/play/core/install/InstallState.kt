// Stand-in for Play Core's install state (com.google.android.play:core 1.x), which no registry here
// serves. The stand-in update manager never reports a state, as no update is ever available.
package com.google.android.play.core.install

class InstallState(private val installStatus: Int) {
    fun installStatus(): Int = installStatus
}

interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState?)
}

// Stand-in for Firebase's Kotlin entry point (firebase-common-ktx), which no registry here serves.
// It only carries the extension properties of the stand-ins, such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase

// Stand-in for Play Core's tasks (com.google.android.play:core 1.x), which no registry here serves.
// A Task here is already finished with its result, and it never fails.
package com.google.android.play.core.tasks

class Task<T>(private val result: T) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        listener.onSuccess(result)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = this
}

interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

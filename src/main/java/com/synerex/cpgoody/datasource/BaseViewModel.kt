/*
 * Base ViewModel that passes errors to an optional callback on the main thread and cancels its
 * running coroutines when it is cleared. Subclasses report an error with a code and message; a
 * null message arrives as an empty string, and nothing happens if no callback has been set.
 */
package com.synerex.cpgoody.datasource

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /**
     * The setter gets its own JVM name so it does not clash with setOnHandleError, which takes the
     * same function type.
     */
    @set:JvmName("assignOnHandleError")
    var onHandleError: ((Int, String) -> Unit)? = null

    fun setOnHandleError(block: (Int, String) -> Unit) {
        onHandleError = block
    }

    protected fun onHandleError(statusCode: Int, message: String?) {
        onHandleError?.let {
            viewModelScope.launch(Dispatchers.Main) {
                it(statusCode, message ?: "")
            }
        }
    }

    fun cancelJob() {
        viewModelScope.coroutineContext.cancelChildren()
    }

    override fun onCleared() {
        cancelJob()
        Logger.warning(simpleName(), "$this is Cleared")
        super.onCleared()
    }
}

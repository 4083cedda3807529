/*
 * Loads the comparison via the repository, passing failures to the base class's error handler.
 */
package com.synerex.cpgoody.feature.compare

import androidx.lifecycle.viewModelScope

import com.synerex.cpgoody.datasource.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BeforeAfterViewModel(
        private var beforeAfterRepo: BeforeAfterRepository
) : BaseViewModel() {

    suspend fun getBeforeAfter(): BeforeAfter? {
        var beforeAfter: BeforeAfter? = null

        // join suspends the caller until this IO work finishes.
        viewModelScope.launch(Dispatchers.IO) {
            val result = beforeAfterRepo.getBeforeAfter()

            if (result.isSuccessful) {
                beforeAfter = result.data
            } else {
                onHandleError(result.statusCode, result.message)
            }
        }.join()

        // Null when the request failed or the coroutine was cancelled.
        return beforeAfter
    }
}

/*
 * Loads activity types from the repository into a cached list of selection items and submits new
 * records. Both suspend methods launch repository work on viewModelScope with Dispatchers.IO and
 * join it, so callers get the result only after that work ends; failures go to onHandleError.
 */
package com.synerex.cpgoody.feature.activity.record

import androidx.lifecycle.viewModelScope
import com.synerex.cpgoody.datasource.BaseViewModel
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.ui.component.itemselection.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordViewModel(private val recordRepo: RecordRepository) : BaseViewModel() {

    private var activityTypes = ArrayList<Item>()

    fun isActivityTypesEmpty(): Boolean = activityTypes.isEmpty()

    suspend fun getActivityTypes(): List<Item> {
        // Returns the cached list itself, so a non-empty cache skips the repository; after a
        // failure or an empty response the next call fetches again.
        if (activityTypes.isEmpty().not()) return activityTypes

        viewModelScope.launch(Dispatchers.IO) {
            with(recordRepo.getActivityTypes()) {
                if (isSuccessful) {
                    // Sorting by id gives a stable order, e.g. ids 3, 1, 2 become 1, 2, 3; a
                    // missing list becomes empty.
                    data?.activityTypes = data?.activityTypes?.sortedBy { it.id } ?: emptyList()

                    activityTypes.run {
                        clear()
                        data?.activityTypes?.forEach {
                            add(Item(it.id, it.name))
                        }
                    }
                } else {
                    onHandleError(statusCode, message)
                }
            }
        }.join()

        return activityTypes
    }

    suspend fun addRecord(
        date: String,
        activityType: Int,
        steps: Int,
        imageUri: RealUri? = null
    ): Boolean {
        // Stays false if the launched job ends before the repository responds.
        var isSuccess = false

        viewModelScope.launch(Dispatchers.IO) {
            with(recordRepo.addRecord(date, activityType, steps, imageUri)) {
                if (!isSuccessful) onHandleError(statusCode, message)
                isSuccess = isSuccessful
            }
        }.join()

        return isSuccess
    }

    override fun onCleared() {
        activityTypes.clear()
        super.onCleared()
    }
}

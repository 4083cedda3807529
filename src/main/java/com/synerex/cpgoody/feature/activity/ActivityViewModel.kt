/*
 * Loads the activity overview and a score-calculation message from the repository on the IO
 * dispatcher and exposes them to callers. refreshActivity passes the overview to postActivityData,
 * which switches to Main to set the LiveData, and failed responses go to onHandleError. The
 * message is cached once it is non-blank. loadScoreCalculationMessage fetches it without waiting,
 * while getScoreCalculationMessage suspends until its own fetch finishes.
 */
package com.synerex.cpgoody.feature.activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.synerex.cpgoody.datasource.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityViewModel(private val activityRepo: ActivityRepository) : BaseViewModel() {
    private val _activity by lazy { MutableLiveData<Activity>() }
    val activity: MutableLiveData<Activity>
        get() = _activity

    var isRefreshWhenStart: Boolean = true
    private var scoreCalculationMessage: String? = null

    fun refreshActivity() {
        viewModelScope.launch(Dispatchers.IO) {
            val response = activityRepo.getActivityOverview()
            when(response.isSuccessful){
                true -> {
                    val activityResponse: ActivityResponse? = response.data
                    postActivityData(activity = activityResponse?.activity)
                }
                false -> {
                    onHandleError(response.statusCode, response.message)
                }
            }
        }
    }

    private fun postActivityData(activity: Activity?) =
        viewModelScope.launch(Dispatchers.Main) {
            // Setting value directly must happen on the main thread, which is why this runs on
            // Dispatchers.Main.
            _activity.value = activity
        }

    fun loadScoreCalculationMessage() {
        // A cached non-blank message skips the request, while null or blank triggers another
        // fetch.
        if (!scoreCalculationMessage.isNullOrBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            val response = activityRepo.getScoreCalculation()
            when(response.isSuccessful){
                true -> {
                    val data = response.data
                    // Turns the two-character sequence backslash-n into a real line break, so a
                    // label sent as a\nb shows on two lines.
                    scoreCalculationMessage = data?.label?.replace("\\n", "\n")
                }
                false -> {
                    onHandleError(response.statusCode, response.message)
                }
            }
        }
    }

    suspend fun getScoreCalculationMessage(): String? {
        if (!scoreCalculationMessage.isNullOrBlank()) return scoreCalculationMessage

        // Fetch the message and wait until it has been stored
        viewModelScope.launch(Dispatchers.IO) {
            val response = activityRepo.getScoreCalculation()
            when(response.isSuccessful){
                true -> {
                    val data = response.data
                    scoreCalculationMessage = data?.label?.replace("\\n", "\n")
                }
                false -> {
                    onHandleError(response.statusCode, response.message)
                }
            }
        }.join()
        // This is still null if the request failed or the response had no label.
        return scoreCalculationMessage
    }

    override fun onCleared() {
        _activity.postValue(null)
        super.onCleared()
    }
}

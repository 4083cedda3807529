/*
 * Loads activity history from the repository, both the months of a year and the days of a month,
 * and deletes single activities. Each method launches an IO job in viewModelScope, writes the
 * result into a local variable and joins before returning, so a null or false result means a
 * failure or no data. Failures go to onHandleError. currentYear is shared state: the month call
 * sends it and then replaces it with the server's year, and the day call reuses it.
 */
package com.synerex.cpgoody.feature.activity.history

import androidx.lifecycle.viewModelScope
import com.ralvoro.android.core.text.toIntOrZero
import com.synerex.cpgoody.common.year
import com.synerex.cpgoody.datasource.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class HistoryViewModel(private val historyRepo: HistoryRepository) : BaseViewModel() {

    /**
     * Starts as the device clock's year until a months reply overwrites it.
     */
    private var currentYear: Int = year(Date(System.currentTimeMillis()))

    suspend fun getMonthHistoryList(): List<MonthHistory>? {
        var monthHistoryList: List<MonthHistory>? = null
        viewModelScope.launch(Dispatchers.IO) {
            val request = MonthsHistoryRequest(year = currentYear)
            val result = historyRepo.getMonthsHistory(request)
            if (result.isSuccessful()) {
                result.data?.also {
                    // Later getDayHistoryList requests send this server-supplied year.
                    currentYear = it.year.toIntOrZero()
                    // Drop every month without recorded steps
                    for (i in it.monthsHistories.size - 1 downTo 0) {
                        // Walking backwards keeps removeAt from shifting indices still to visit;
                        // with five months, removing index 3 leaves indices 0–2 unchanged.
                        if (it.monthsHistories[i].steps <= 0L) {
                            it.monthsHistories.removeAt(i)
                        }
                    }
                    monthHistoryList = it.monthsHistories
                }
            } else {
                onHandleError(result.statusCode, result.message)
            }
        }.join()
        return monthHistoryList
    }

    suspend fun getDayHistoryList(month: Int): ArrayList<DayHistory>? {
        var dayHistoryList: ArrayList<DayHistory>? = null
        viewModelScope.launch(Dispatchers.IO) {
            val request = DayHistoryRequest(year = currentYear, month = month)
            val result = historyRepo.getDayHistory(request)
            if (result.isSuccessful()) {
                result.data?.apply {
                    dayHistoryList = historyList
                }
            } else {
                onHandleError(result.statusCode, result.message)
            }
        }.join()
        return dayHistoryList
    }

    suspend fun removeActivity(activityId: Int): Boolean {
        var isSuccess: Boolean = false
        viewModelScope.launch(Dispatchers.IO) {
            val request = RemoveActivityRequest(activityId = activityId)
            val result = historyRepo.removeActivity(request)
            // Stays false when the job fails before this assignment.
            isSuccess = result.isSuccessful()
            if (!isSuccess) {
                onHandleError(result.statusCode, result.message)
            }
        }.join()
        return isSuccess
    }

}

/*
 * View model for day history; it takes a HistoryRepository as a constructor argument.
 */
package com.synerex.cpgoody.feature.activity.history

import com.synerex.cpgoody.datasource.BaseViewModel

class DayHistoryViewModel(
    private val historyRepo: HistoryRepository
) : BaseViewModel() {

}

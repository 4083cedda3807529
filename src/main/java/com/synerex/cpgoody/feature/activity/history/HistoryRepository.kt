/*
 * Wraps each HistoryService call in the request helper inherited from RemoteDataSource.
 */
package com.synerex.cpgoody.feature.activity.history

import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class HistoryRepository(private val service: HistoryService)
    : RemoteDataSource()
{
    /**
     * The service call runs first to build the Deferred, and only then is it handed to request.
     */
    suspend fun getMonthsHistory(body: MonthsHistoryRequest) =
        request(service.getMonthsHistoryAsync(body))

    suspend fun getDayHistory(body: DayHistoryRequest) =
        request(service.getDayHistoryAsync(body))

    suspend fun removeActivity(body: RemoveActivityRequest) =
        request(service.removeActivityAsync(body))
}

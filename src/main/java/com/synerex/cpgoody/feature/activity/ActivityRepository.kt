/*
 * Exposes two ActivityService calls, each passed through the inherited request helper from
 * RemoteDataSource.
 */
package com.synerex.cpgoody.feature.activity

import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class ActivityRepository(private val service: ActivityService) : RemoteDataSource() {
    suspend fun getActivityOverview() = request(service.getActivityAsync())

    suspend fun getScoreCalculation() = request(service.getScoreCalculationAsync())
}

/*
 * Wraps each RankingService endpoint in the inherited request helper, so RankingViewModel gets a
 * result with success flag, status code, message and data rather than a raw Deferred.
 */
package com.synerex.cpgoody.feature.ranking

import com.synerex.cpgoody.datasource.remote.RemoteDataSource

class RankingRepository(private val service:RankingService):RemoteDataSource() {
    suspend fun getMyCompanyRanking()
            = request(service.getMyCompanyRankingAsync())
    suspend fun getBetweenCompanyRanking()
            = request(service.getBetweenCompanyRankingAsync())
    suspend fun getAllMemberRanking()
            = request(service.getAllMemberRankingAsync())
    suspend fun getAllTrophyList()
            = request(service.getAllTrophyAsync())
    suspend fun getMyTrophyList()
            = request(service.getMyTrophyAsync())
}

/*
 * Loads ranking boards and the trophy catalogue on the IO dispatcher and caches them for the life
 * of the view model. Each suspend getter launches a child of viewModelScope, joins it, then
 * returns the cached field. Failures go to the inherited onHandleError and leave the cache empty,
 * so the next call retries.
 */
package com.synerex.cpgoody.feature.ranking

import androidx.lifecycle.viewModelScope
import com.synerex.cpgoody.datasource.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RankingViewModel(private val rankingRepo: RankingRepository) : BaseViewModel() {
    /**
     * Null means not fetched yet or the last fetch gave no data; a non-null value is reused
     * without another request.
     */
    private var myCompanyRanking: RankingList? = null
    private var betweenCompanyRanking: RankingList? = null
    private var allMemberRanking: RankingList? = null
    private var trophyList: ArrayList<Trophy>? = null
    var myTrophyCount = 0
        private set

    /**
     * A type matching none of the three constants takes no branch, so null is returned without a
     * request.
     */
    suspend fun getRankingList(@RankingType type: Int): RankingList? {
        var result: RankingList? = null
        // join below suspends the caller until this block ends; if viewModelScope is cancelled
        // first, result can still be null.
        viewModelScope.launch(Dispatchers.IO) {
            when (type) {
                RankingType.MY_COMPANY -> {
                    if (myCompanyRanking == null) {
                        rankingRepo.getMyCompanyRanking().apply {
                            if (!this.isSuccessful) {
                                onHandleError(this.statusCode, this.message)
                            }
                            // Assigned even on failure, so null data keeps the cache empty and the
                            // next call requests again.
                            myCompanyRanking = this.data
                        }
                    }
                    result = myCompanyRanking
                }
                RankingType.BETWEEN_COMPANY -> {
                    if (betweenCompanyRanking == null) {
                        rankingRepo.getBetweenCompanyRanking().apply {
                            if (!this.isSuccessful) {
                                onHandleError(this.statusCode, this.message)
                            }
                            betweenCompanyRanking = this.data
                        }
                    }
                    result = betweenCompanyRanking
                }
                RankingType.ALL_MEMBER -> {
                    if (allMemberRanking == null) {
                        rankingRepo.getAllMemberRanking().apply {
                            if (!this.isSuccessful) {
                                onHandleError(this.statusCode, this.message)
                            }
                            allMemberRanking = this.data
                        }
                    }
                    result = allMemberRanking
                }
            }
        }.join()
        return result
    }

    suspend fun getTrophyList(): List<Trophy>? {
        viewModelScope.launch(Dispatchers.IO) {
            // An empty list counts as not loaded, so it is fetched again.
            if (trophyList.isNullOrEmpty()) {
                var allTrophyResponse = rankingRepo.getAllTrophyList()
                allTrophyResponse.apply {
                    if (this.isSuccessful) {
                        var myTrophyResponse = rankingRepo.getMyTrophyList()
                        myTrophyResponse.apply {
                            if (this.isSuccessful && this.data != null) {
                                trophyList = arrayListOf()
                                myTrophyCount = this.data?.myTrophyList?.size ?: 0
                                // Counts owned IDs not yet matched; once zero, later trophies skip
                                // the scan. Example: owned [3,5], catalogue [1,3,5,7]: 1 scans
                                // both IDs, 3 and 5 match and bring it to 0, and 7 is not scanned.
                                var tmpMyTrophyRemainCount = myTrophyCount
                                // Mark the trophies the user has already earned
                                allTrophyResponse.data?.trophyList?.forEach { trophy: Trophy ->
                                    if (tmpMyTrophyRemainCount > 0) {
                                        for (i in 0 until myTrophyCount) {
                                            // break stops at the first owned ID equal to this
                                            // trophy's id, since one match is enough to mark it.
                                            if (this.data!!.myTrophyList[i] == trophy.id) {
                                                trophy.mySuccess = true
                                                tmpMyTrophyRemainCount--
                                                break
                                            }
                                        }
                                    }
                                    trophyList!!.add(trophy)
                                }
                            } else {
                                // Only the second request's error is reported; the catalogue
                                // already received is dropped.
                                onHandleError(this.statusCode, this.message)
                            }
                        }
                    } else {
                        onHandleError(this.statusCode, this.message)
                    }
                }
            }
        }.join()
        // Returns the cached ArrayList itself, so onCleared's clear() also empties a list a caller
        // still holds.
        return trophyList
    }

    override fun onCleared() {
        super.onCleared()
        myCompanyRanking?.clear()
        myCompanyRanking = null
        betweenCompanyRanking?.clear()
        betweenCompanyRanking = null
        allMemberRanking?.clear()
        allMemberRanking = null
        trophyList?.clear()
        trophyList = null
    }
}

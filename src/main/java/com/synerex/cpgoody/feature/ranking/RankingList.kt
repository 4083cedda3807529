/*
 * Gson model for a ranking response: member count, total distance, the ranking rows and the
 * caller's own entry. The own entry is declared Any, so parsedMyRanking turns Gson's map form back
 * into a Ranking on each access. clear empties the row list and then drops it.
 */
package com.synerex.cpgoody.feature.ranking

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.synerex.cpgoody.common.toJson
import java.lang.reflect.Type

data class RankingList(
    @SerializedName("member")
    var memberCount: Int = 0,
    @SerializedName("total_distance")
    var totalDistance: Long = 0,
    @SerializedName("my_ranking_info")
    var myRanking: Any? = null,
    @SerializedName("ranking_info")
    var rankingList: MutableList<Ranking>? = null
) {

    // Gson leaves "my_ranking_info" as a LinkedTreeMap; convert it back into a Ranking
    val parsedMyRanking: Ranking? get() {
        // Anything other than a map, including null, skips parsing and falls through to return
        // null.
        if (myRanking is LinkedTreeMap<*, *>) {
            return try {
                // The TypeToken gives Gson the Ranking target type, and a new Gson is built on
                // every access.
                val rankingType: Type = object : TypeToken<Ranking>() {}.type
                val gson = Gson()
                gson.fromJson(myRanking?.toJson(), rankingType)
            } catch (e: Exception) {
                // Any failure is printed and mapped to null instead of being thrown to the caller.
                e.printStackTrace()
                null
            }
        }
        return null
    }

    fun clear() {
        // The list is emptied in place before the reference is dropped, so other holders of the
        // same list also see it empty.
        rankingList?.clear()
        rankingList = null
    }

}

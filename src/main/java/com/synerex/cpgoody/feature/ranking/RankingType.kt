/*
 * Limits Int arguments such as RankingViewModel.getRankingList's type to the three ranking tabs,
 * checked by lint.
 */
package com.synerex.cpgoody.feature.ranking

import androidx.annotation.IntDef

@IntDef(RankingType.MY_COMPANY, RankingType.BETWEEN_COMPANY, RankingType.ALL_MEMBER)
@Retention(AnnotationRetention.RUNTIME)
annotation class RankingType {
    companion object {
        const val MY_COMPANY = 1
        const val BETWEEN_COMPANY = 2
        const val ALL_MEMBER = 3
    }
}

/*
 * Callbacks a host implements to receive post data, create requests and the create icon's active
 * state.
 */
package com.synerex.cpgoody.feature.mental

import com.synerex.cpgoody.helper.uri.RealUri

interface MentalActionsListener {
    fun onSendDataToJoinActivity(newsId: Int, remark: String?, imagePath: RealUri?)
    /**
     * The image defaults to null, so a text-only post can omit it.
     */
    fun onCreateNews(newsType:Int , content: String? , imagePath: RealUri? = null )
    fun onUpdateCreateNewsIcon(isActive:Boolean?)
}

/*
 * Callbacks that feed screens use to report post creation, icon state and data handed to the join
 * screen.
 */
package com.synerex.cpgoody.feature.news

import com.synerex.cpgoody.helper.uri.RealUri

/**
 * Feed interaction events
 */
interface NewsActionsListener {
    fun onCreateNews(newsType: Int, content: String, imagePath: RealUri? = null)

    fun onUpdateCreateNewsIcon(isActive: Boolean?)

    fun onSendDataToJoinActivity(newsId: Int, remark: String, imagePath: RealUri)
}

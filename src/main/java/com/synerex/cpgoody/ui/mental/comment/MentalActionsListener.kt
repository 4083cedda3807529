/*
 * Callbacks a host fragment or activity implements to receive an edited comment's text, image and
 * image status, join-activity data, and whether the create-news icon should be active.
 */
package com.synerex.cpgoody.ui.mental.comment

import com.synerex.cpgoody.helper.uri.RealUri

interface MentalActionsListener {

    fun onEditCommentMentalNotImage(newsType: Int, content: String, imagePath: String)

    fun onEditCommentMental(
        newsType: Int,
        content: String,
        imagePath: RealUri? = null,
        status : String
    )


    ////////////// activity

    fun onSendDataToJoinActivity(
        newsId: Int,
        remark : String,
        imagePath : RealUri
    )

    fun onUpdateCreateNewsIcon(isActive: Boolean?)
}

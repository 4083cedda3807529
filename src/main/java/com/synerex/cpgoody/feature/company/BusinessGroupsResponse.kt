/*
 * Top-level reply whose businessGroup key holds the list of groups, which may be null.
 */
package com.synerex.cpgoody.feature.company

import com.google.gson.annotations.SerializedName

data class BusinessGroupsResponse(
    @SerializedName("businessGroup")
    var businessGroups: List<BusinessGroups>?=null
)

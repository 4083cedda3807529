/*
 * Adds the group's company list to the inherited id and name; the list may be null.
 */
package com.synerex.cpgoody.feature.company

import com.google.gson.annotations.SerializedName

data class BusinessGroups(

    @SerializedName("companies")
    var companies: List<Company>?=null

):BusinessGroup()

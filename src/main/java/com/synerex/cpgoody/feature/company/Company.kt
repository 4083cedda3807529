/*
 * Gson model of one company: each field reads the JSON key named in its @SerializedName, so name
 * comes from company_name and logo from img_logo.
 */
package com.synerex.cpgoody.feature.company

import com.google.gson.annotations.SerializedName

data class Company(
    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("business_group_id")
    var businessGroupId: Int = 0,

    @SerializedName("company_name")
    var name: String = "",

    @SerializedName("domain")
    var domain: String = "",

    @SerializedName("img_logo")
    var logo: String = "",

    @SerializedName("business_group")
    var businessGroup: BusinessGroup? = null
)

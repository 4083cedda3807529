/*
 * Holds a business group's id and name read from JSON, defaulting to 0 and empty.
 */
package com.synerex.cpgoody.feature.company

import com.google.gson.annotations.SerializedName

open class BusinessGroup(
    @SerializedName("id")
    var id:Int=0,

    @SerializedName("business_name")
    var name:String=""

)

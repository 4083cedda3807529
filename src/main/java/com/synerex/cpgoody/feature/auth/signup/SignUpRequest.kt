/*
 * Holds the sign-up fields, which Gson sends under the snake_case JSON keys named in each
 * annotation.
 */
package com.synerex.cpgoody.feature.auth.signup

import com.google.gson.annotations.SerializedName

data class SignUpRequest (

    @SerializedName("company_id")
    var companyId:Int,

    @SerializedName("first_name")
    var firstName:String,

    @SerializedName("last_name")
    var lastName:String,

    @SerializedName("email")
    var email: String

)

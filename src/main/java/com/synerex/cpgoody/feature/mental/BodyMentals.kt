/*
 * Wraps the list of posts; mentals stays null when the key is absent.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BodyMentals(

	@field:SerializedName("mentals")
	val mentals: ArrayList<MentalsItem>? = null
)

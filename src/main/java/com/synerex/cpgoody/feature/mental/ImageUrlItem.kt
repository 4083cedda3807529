/*
 * One image entry of a post; imageUrl stays null when the key is absent.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.annotations.SerializedName

data class ImageUrlItem(

	@field:SerializedName("image_url")
	val imageUrl: String? = null
)

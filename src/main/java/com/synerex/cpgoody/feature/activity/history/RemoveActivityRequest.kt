/*
 * Request body carrying one activity id, serialized by Gson under the key run_id.
 */
package com.synerex.cpgoody.feature.activity.history

import com.google.gson.annotations.SerializedName

data class RemoveActivityRequest(
    @SerializedName("run_id")
    var activityId: Int,
)

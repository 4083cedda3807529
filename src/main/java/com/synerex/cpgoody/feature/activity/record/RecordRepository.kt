package com.synerex.cpgoody.feature.activity.record

import com.synerex.cpgoody.common.getFileNameFromUriPath
import com.synerex.cpgoody.config.ERR_UNKNOWN
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.datasource.remote.RemoteDataSource
import com.synerex.cpgoody.feature.activity.ActivityService
import com.synerex.cpgoody.feature.activity.ActivityTypesResponse
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.utility.ImageUtil

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class RecordRepository(private val service: ActivityService) : RemoteDataSource() {
    suspend fun getActivityTypes(): Result<ActivityTypesResponse> {
        return request(service.getActivityTypesAsync())
    }

    suspend fun addRecord(
        date: String,
        activityType: Int,
        steps: Int,
        imageUri: RealUri? = null
    ): Result<MessageResponse> {
        // The steps value goes out in the "distance" form field; the server sees only that name.
        val formData = try { MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("date", date)
            .addFormDataPart("record_type", activityType.toString())
            .addFormDataPart("distance", steps.toString())
            .apply {
                // The picture part is added only when a uri is given. Its file name comes from the
                // path and its bytes are reduced first; a picture that cannot be read gives an
                // error result.
                imageUri?.let { realUri ->
                    addFormDataPart(
                        "picture_record",
                        getFileNameFromUriPath(realUri.path),
                        ImageUtil().reduceImageSizeBeforeUpload(realUri.path).toRequestBody()
                    )
                }
            } } catch (e: Throwable) { return Result.error(ERR_UNKNOWN, e.message) }


        // Runs before any cleanup so the file still exists while it is read.
        val result = request(service.addRecordAsync(formData.build()))

        // delete the temporary image file once the request has finished
        imageUri?.let {
            // Only temp files are deleted, and this happens whether the request succeeded or not.
            if (it.isTempFile()) File(it.path).delete()
        }

        return result
    }

}

package com.synerex.cpgoody.feature.user

import com.synerex.cpgoody.common.getFileNameFromUriPath
import com.synerex.cpgoody.config.ERR_UNKNOWN
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.datasource.remote.RemoteDataSource
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.utility.ImageUtil
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ProfileRepository(
        private val service: ProfileService
) : RemoteDataSource() {

    suspend fun getProfile() : Result<Profile> {
        return request(service.getProfileAsync())
    }

    suspend fun updateProfile(body: UpdateProfileRequest) : Result<MessageResponse> {
        return request(service.updateProfileAsync(body))
    }

    suspend fun updateProfileImage(imageUri: RealUri): Result<MessageResponse> {
        // The image is shrunk before upload and sent as a single "profile_image" form part;
        // imageUri.path must still exist until this body is built. A picture that cannot be read
        // gives an error result.
        val body = try { MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                        name = "profile_image",
                        filename = getFileNameFromUriPath(imageUri.path),
                        body = ImageUtil().reduceImageSizeBeforeUpload(imageUri.path)
                                .toRequestBody())
                .build() } catch (e: Throwable) { return Result.error(ERR_UNKNOWN, e.message) }
        // also runs on whatever Result comes back, so a temporary copy is deleted after a failed
        // upload as well as a successful one.
        return request(service.uploadProfileImageAsync(body))
                .also {
                    // Remove the temporary copy once the upload has finished
                    if (imageUri.isTempFile()) {
                        File(imageUri.path).delete()
                    }
                }
    }
}

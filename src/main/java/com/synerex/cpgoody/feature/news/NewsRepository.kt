/*
 * Builds the news requests for NewsService and passes each Deferred reply to the inherited
 * request, which turns it into a Result. Likes, posts and join images are sent as multipart forms.
 * An attached image is read from a RealUri path, shrunk with ImageUtil when needed, and added as a
 * named form part. Once request returns, a temporary image file is deleted, whatever the Result.
 * Removing a post sends a RemoveNewsRequest object instead of a form.
 */
package com.synerex.cpgoody.feature.news

import com.google.gson.JsonObject
import com.synerex.cpgoody.common.getFileNameFromUriPath
import com.synerex.cpgoody.common.getSizeAsKilobytes
import com.synerex.cpgoody.config.ERR_UNKNOWN
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.MessageResponse
import com.synerex.cpgoody.datasource.remote.RemoteDataSource
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.utility.ImageUtil
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class NewsRepository(
    private val service: NewsService
) : RemoteDataSource() {

    /**
     * Takes no parameters; the Authorization header comes from the default argument in
     * NewsService.
     */
    suspend fun getFeed(): Result<FeedResponse> {
        return request(service.getFeedAsync())
    }

    /**
     * Sends only the id, as the news_id form field, and keeps the reply as raw JSON.
     */
    suspend fun getLike(id_news: Int): Result<JsonObject> {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("news_id", id_news.toString())

        return request(service.sendLike(builder.build()))
    }

    /**
     * With a null imageUri the form holds only body and news_type.
     */
    suspend fun createNews(newsType: Int, content: String, imageUri: RealUri? = null): Result<CreateNewsResponse> {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("body", content)
        // A failure while reading or shrinking the image is logged and returned as an error
        // result; nothing is posted.
        if (imageUri != null) {
            try {
                val file = File(imageUri.path)
                val fileSize = getSizeAsKilobytes(file)
                val fixedSize = 299L
                // Images outside 1..299 KB are shrunk before upload; others are sent as they are
                if (1L > fileSize || fileSize > fixedSize) {
                    // For example, a 0 KB or a 450 KB file takes this branch and sends the bytes
                    // that ImageUtil returns, while a 120 KB file goes to the else branch.
                    val data = ImageUtil().reduceImageSizeBeforeUpload(imageUri.path)
                    builder.addFormDataPart("news_image", getFileNameFromUriPath(imageUri.path), data.toRequestBody())
                } else {
                    // The file on disk becomes the part body without being re-encoded, labelled
                    // with the given media type.
                    builder.addFormDataPart("news_image", getFileNameFromUriPath(imageUri.path), file.asRequestBody("multipart/form-data; charset=utf-8;".toMediaTypeOrNull()))
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
                return Result.error(ERR_UNKNOWN, ex.message)
            }
        }
        builder.addFormDataPart("news_type", newsType.toString())

        val result = request(service.createNewsAsync(builder.build()))

        // The temporary file is removed only after request has returned, because a part built from
        // the file reads it while the form is being sent.
        if (imageUri != null && imageUri.isTempFile()) {
            File(imageUri.path).delete()
        }

        return result
    }

    suspend fun sendImageToJoinActivity(newsId: Int, remark: String, imageUri: RealUri): Result<MessageResponse> {
        // The image is always shrunk, whatever its size. As in createNews, a failure gives an
        // error result.
        val imageData = try { ImageUtil().reduceImageSizeBeforeUpload(imageUri.path) } catch (ex: Throwable) { return Result.error(ERR_UNKNOWN, ex.message) }

        // The form has three fields. The attached_image part holds the shrunk bytes but keeps the
        // file name taken from the original path.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("news_id", newsId.toString())
            .addFormDataPart("remark", remark)
            .addFormDataPart("attached_image", getFileNameFromUriPath(imageUri.path), imageData.toRequestBody())

        val result = request(service.sendImageToJoinActivityAsync(builder.build()))

        // This is the same cleanup as in createNews and runs once request has returned.
        if (imageUri.isTempFile()) {
            File(imageUri.path).delete()
        }

        return result
    }

    /**
     * This is the only call here whose body is an object rather than a multipart form.
     */
    suspend fun removeNews(newsId: Int): Result<MessageResponse> {
        return request(service.removeNewAsync(RemoveNewsRequest(newsId)))
    }

}

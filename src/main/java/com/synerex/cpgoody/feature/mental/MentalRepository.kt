/*
 * Turns mental-feed actions into multipart form requests on MentalService and passes each one to
 * the inherited request helper, which produces a Result. Most actions send a single id field. The
 * create, comment and edit methods can also attach an image: it is recompressed first unless its
 * size is between 1 and 299 KB, and a temporary source file is deleted once the request has
 * returned. If the image cannot be read or shrunk, an error Result is returned before any request
 * is sent.
 */
package com.synerex.cpgoody.feature.mental

import com.google.gson.JsonObject
import com.synerex.cpgoody.common.getFileNameFromUriPath
import com.synerex.cpgoody.common.getSizeAsKilobytes
import com.synerex.cpgoody.config.ERR_UNKNOWN
import com.synerex.cpgoody.datasource.Result
import com.synerex.cpgoody.datasource.remote.RemoteDataSource
import com.synerex.cpgoody.feature.mental.model.BodyMantalCommentModel
import com.synerex.cpgoody.feature.mental.model.BodyUserLike
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.utility.ImageUtil
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no mutable state besides the injected service, and each call builds its own body, so the
 * methods can be called in any order.
 */
class MentalRepository(private val service: MentalService) : RemoteDataSource() {

    /**
     * Only request on this page that sends no form body.
     */
    suspend fun getFeed(): Result<BodyMentals> {
        return request(service.getMentalAsync())
    }

    /**
     * The id is sent under the field name mental_id, not id_news; for example, id_news 42 becomes
     * the form value "42".
     */
    suspend fun getLike(id_news: Int): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mental_id", id_news.toString())

        return request(service.getMentalsLike(multipartBuilder.build()))

    }

    /**
     * Builds the same mental_id body as getLike but calls a different endpoint and parses the
     * response as BodyUserLike.
     */
    suspend fun getUserLike(id_news: Int): Result<BodyUserLike> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mental_id", id_news.toString())

        return request(service.getUserLike(multipartBuilder.build()))

    }

    /**
     * Comment deletion and hiding below both key on comment_id and differ only in the endpoint
     * called.
     */
    suspend fun getDeleteComment(commentId: Int): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("comment_id", commentId.toString())

        return request(service.getDeleteMentalsComment(multipartBuilder.build()))

    }

    suspend fun getHideComment(commentId: Int): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("comment_id", commentId.toString())

        return request(service.getHideMentalsComment(multipartBuilder.build()))

    }

    /**
     * Uses the same mental_id body to fetch the comments shown for one post.
     */
    suspend fun getUserCommentShowFeed(id_news: Int): Result<BodyMantalCommentModel> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mental_id", id_news.toString())

        return request(service.getUserCommentShow(multipartBuilder.build()))

    }

    suspend fun createNewsMental(
        newsType: Int,
        content: String,
        imageUri: RealUri? = null
    ): Result<JsonObject> {

        // Parts are added in order: the image part, if any, then body.
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        if (imageUri != null) {

            // Any failure reading or shrinking the image is printed and returned as an error
            // result; nothing is posted.
            try {

                val file = File(imageUri.path)

                /* convert image size to kb. */
                val imageSize: Long = file.getSizeAsKilobytes()

                // Files outside 1 to 299 KB are recompressed. For example, 450 KB is reduced by
                // ImageUtil and 0 KB (below 1) is also reduced, while 120 KB goes to the else
                // branch unchanged.
                if ((1 > imageSize || 299 < imageSize)) {

                    multipartBuilder.addFormDataPart(
                            "mental_image",
                            getFileNameFromUriPath(imageUri.path),
                            ImageUtil().reduceImageSizeBeforeUpload(imageUri.path).toRequestBody())

                } else {
                    // The untouched file is streamed as the part body, with a media type parsed
                    // from the literal string, which can be null if parsing fails.
                    multipartBuilder.addFormDataPart(
                            "mental_image",
                            getFileNameFromUriPath(imageUri.path),
                            file.asRequestBody("multipart/form-data; charset=utf-8;".toMediaTypeOrNull())
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // e.message can be null, so the error Result may carry no message.
                return Result.error(ERR_UNKNOWN, e.message)
            }
        }

        multipartBuilder.addFormDataPart("body", content)

        val result = request(
                service.getMentalsCreateStore(multipartBuilder.build())
        )

        // Runs after request returns, whether that Result is a success or an error, so a temporary
        // image is removed either way.
        if (imageUri != null && imageUri.isTempFile()) {
            File(imageUri.path).delete()
        }

        return result
    }

    /**
     * Sends mental_id to the post-deletion endpoint.
     */
    suspend fun getDeleteMeatals(id_news: Int): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mental_id", id_news.toString())

        return request(service.getDeleteMentalsStore(multipartBuilder.build()))

    }

    /**
     * Follows the same image rules as createNewsMental, but the part is named image instead of
     * mental_image.
     */
    suspend fun createCmmnet(
        mentalId: Int,
        content: String,
        imageUri: RealUri? = null
    ): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        if (imageUri != null) {


            // If the image fails, an error result is returned and the comment is not posted.
            try {

                val file = File(imageUri.path)

                /* convert image size to kb. */
                val imageSize: Long = file.getSizeAsKilobytes()

                if ((1 > imageSize || 299 < imageSize)) {

                    multipartBuilder.addFormDataPart(
                            "image",
                            getFileNameFromUriPath(imageUri.path),
                            ImageUtil().reduceImageSizeBeforeUpload(imageUri.path).toRequestBody())

                } else {
                    multipartBuilder.addFormDataPart(
                            "image",
                            getFileNameFromUriPath(imageUri.path),
                            file.asRequestBody("multipart/form-data; charset=utf-8;".toMediaTypeOrNull())
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                return Result.error(ERR_UNKNOWN, e.message)
            }

        }

        // The ids and text are added after the optional image part, so the image, when present,
        // comes first in the body.
        multipartBuilder.addFormDataPart("mental_id", mentalId.toString())
        multipartBuilder.addFormDataPart("comment", content)


        val result = request(
                service.getMentalsCommentStore(multipartBuilder.build())
        )

        if (imageUri != null && imageUri.isTempFile()) {
            File(imageUri.path).delete()
        }

        return result
    }

    suspend fun editComment(
        commentId: Int,
        content: String,
        imageUri: RealUri? = null,
        action_image_type : String
    ): Result<JsonObject> {

        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        // The match is exact and case-sensitive: only the string "replace" attaches a new image.
        // For any other value imageUri is left out of the body, although action_image is still
        // sent.
        if (action_image_type=="replace") {

            if (imageUri != null) {

                try {

                    val file = File(imageUri.path)

                    /* convert image size to kb. */
                    val imageSize: Long = file.getSizeAsKilobytes()

                    if ((1 > imageSize || 299 < imageSize)) {

                        multipartBuilder.addFormDataPart(
                                "image",
                                getFileNameFromUriPath(imageUri.path),
                                ImageUtil().reduceImageSizeBeforeUpload(imageUri.path).toRequestBody())

                    } else {
                        multipartBuilder.addFormDataPart(
                                "image",
                                getFileNameFromUriPath(imageUri.path),
                                file.asRequestBody("multipart/form-data; charset=utf-8;".toMediaTypeOrNull())
                        )
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                    return Result.error(ERR_UNKNOWN, e.message)
                }

            }

        }

        multipartBuilder.addFormDataPart("comment_id", commentId.toString())
        multipartBuilder.addFormDataPart("comment", content)
        // The server receives the action type as given, even when it was not "replace".
        multipartBuilder.addFormDataPart("action_image", action_image_type)

            val result = request(
                    service.getEditMentalsComment(multipartBuilder.build())
            )

              // This check does not depend on action_image_type, so a temporary image is deleted
              // even when it was never uploaded.
              if (imageUri != null && imageUri.isTempFile()) {
                  File(imageUri.path).delete()
              }

        return result
    }



}

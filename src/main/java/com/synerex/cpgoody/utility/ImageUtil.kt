/*
 * Turns an image file into bytes for upload. It decodes the whole file and rotates the bitmap
 * upright from its EXIF orientation. It then scales the bitmap so neither side exceeds requestSize
 * while keeping the aspect ratio, and encodes the result with toByteArray.
 */
package com.synerex.cpgoody.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import com.ralvoro.android.contentproviders.toByteArray
import com.ralvoro.android.core.util.Logger
import com.synerex.cpgoody.config.MAX_IMAGE_UPLOAD_DIMENSION
import java.io.IOException

open class ImageUtil {
    fun reduceImageSizeBeforeUpload(imagePath: String, requestSize: Int = MAX_IMAGE_UPLOAD_DIMENSION): ByteArray {
        // A missing or undecodable file makes decodeFile return null, which fails as an IOException.
        val original = BitmapFactory.decodeFile(imagePath) ?: throw IOException("Cannot read the picture")
        Logger.warning("ImageUtil", "Original Image: w: ${original.width}, h: ${original.height}")

        // ExifInterface also throws IOException if the file cannot be read.
        val exif = ExifInterface(imagePath)
        val bitmap = if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) != ExifInterface.ORIENTATION_NORMAL) {
            val matrix = Matrix()
            // Other non-normal orientations, such as the flipped ones, match no branch, so the
            // matrix stays identity and the bitmap is only copied.
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    matrix.postRotate(180F)
                }

                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.postRotate(90F)
                }

                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.postRotate(270F)
                }
            }

            Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true).also {
                Logger.error("ImageUtil", "Rotate Image: w: ${it.width}, h: ${it.height}")
            }
        } else original

        // Scaling uses the rotated dimensions, since a 90 or 270 degree turn swaps width and
        // height. The longer side becomes requestSize, and the other side is divided by the same
        // ratio and truncated. With requestSize 1000, 4000x3000 gives ratio 4.0 and 1000x750, and
        // 3000x4000 gives 750x1000.
        val (newWidth, newHeight) = when {
            bitmap.width > requestSize || bitmap.height > requestSize -> {
                if (bitmap.width >= bitmap.height) {
                    val ratio = (bitmap.width / requestSize.toFloat())

                    Pair(
                        requestSize,
                        (bitmap.height / ratio).toInt()
                    )
                } else if (bitmap.width < bitmap.height) {
                    val ratio = (bitmap.height / requestSize.toFloat())

                    Pair(
                        (bitmap.width / ratio).toInt(),
                        requestSize
                    )
                } else Pair(0, 0)
            }

            else -> Pair(bitmap.width, bitmap.height)
        }
        Logger.info("ImageUtil", "New size: w: $newWidth, h: $newHeight")
        // A bitmap already within requestSize keeps its size here; filter false scales without
        // bilinear smoothing.
        val newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
        return newBitmap.toByteArray()
    }
}

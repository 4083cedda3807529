/*
 * Helpers that turn content uris into bitmaps and bitmaps into JPEG bytes. toBitmapOrNull first
 * checks isImage, then opens the uri three times: once to read only the image bounds, once to
 * decode with a power-of-two sample size from calculateInSampleSize, and once to read the EXIF
 * orientation. The sampled bitmap is scaled to the exact target size and then rotated. Each
 * failure is printed and becomes an empty array or null instead of an exception.
 */
package com.ralvoro.android.contentproviders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream

/**
 * Encodes at JPEG quality 100, and any throwable yields an empty array.
 */
fun Bitmap.toByteArray() : ByteArray = try {
    ByteArrayOutputStream().use { outputStream ->
        this.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        return@use outputStream.toByteArray()
    }
} catch (ignore: Throwable) {
    ignore.printStackTrace()
    byteArrayOf()
}

fun Bitmap.scaledBitmap(destWidth: Int, destHeight: Int): Bitmap {
    return Bitmap.createScaledBitmap(this, destWidth, destHeight, false)
}

/**
 * Judges by the MIME type that the content resolver reports, else by the file extension.
 */
fun Uri.isImage(context: Context?): Boolean {
    // With a null context, or a resolver that knows no type, the extension is looked up instead,
    // lowercased so that an upper-case extension still matches.
    val mimeType = context?.contentResolver?.getType(this)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(toString()).lowercase())
    return mimeType?.startsWith("image/") == true
}

/**
 * Decodes the image behind this uri, scaled down to fit [maxWidthOrHeight] when given,
 * and rotated according to its EXIF orientation.
 * Returns null when the uri is not an image or decoding fails.
 */
internal fun Uri.toBitmapOrNull(context: Context?, maxWidthOrHeight : Int? = null) = if (isImage(context)) {
    Log.d("Graphic", "Convert uri to bitmap")
    try {
        // start with getting size of bitmap
        val options = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
        context?.contentResolver?.openInputStream(this)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }
        Log.d("Graphic", "Default bitmap size: ${options.outWidth}x${options.outHeight}")
        // หา width, height ใหม่
        val bitmapWidth : Int
        val bitmapHeight : Int
        // Fits the longer side to the bound and keeps the aspect ratio, e.g. 4000x3000 with a
        // bound of 1000 gives 1000 by 3000/(4000/1000) = 750.
        if (maxWidthOrHeight != null && maxWidthOrHeight > 0 && (options.outWidth > maxWidthOrHeight || options.outHeight > maxWidthOrHeight)) {
            if (options.outWidth >= options.outHeight) {
                bitmapWidth = maxWidthOrHeight
                bitmapHeight = (options.outHeight / ((options.outWidth.toFloat()) / bitmapWidth)).toInt()
            } else if (options.outWidth < options.outHeight) {
                bitmapHeight = maxWidthOrHeight
                bitmapWidth = (options.outWidth / ((options.outHeight.toFloat()) / bitmapHeight)).toInt()
            } else {
                bitmapWidth = options.outWidth
                bitmapHeight = options.outHeight
            }
            // For that 1000x750 target the halves are 2000x1500, so the loop doubles to 2 and then
            // to 4, and the decode comes out at about 1000x750.
            options.inSampleSize = calculateInSampleSize(options, bitmapWidth, bitmapHeight)
        } else {
            // Zero sizes mark that no resize is wanted, so the matrix scaling below is skipped.
            bitmapWidth = 0
            bitmapHeight = 0
        }
        // decode bitmap
        options.inJustDecodeBounds = false
        var bitmap = context?.contentResolver?.openInputStream(this)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }
        if (bitmap != null) {
            // Sampling only divides by powers of two, so the decoded bitmap can still exceed the
            // bound. E.g. 3000x2000 with a bound of 1000 targets 1000x666, samples by 2 to
            // 1500x1000, and this matrix scales by about 0.667 to the target.
            if (bitmapWidth > 0 && bitmapHeight > 0 && (bitmap.width > (maxWidthOrHeight ?: 0) || bitmap.height > (maxWidthOrHeight ?: 0))) {
                val scaleWidth = bitmapWidth.toFloat() / bitmap.width
                val scaleHeight = bitmapHeight.toFloat() / bitmap.height
                val matrix = Matrix()
                matrix.postScale(scaleWidth, scaleHeight)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                Log.d("Graphic", "New bitmap size: ${bitmap?.width}x${bitmap?.height}")
            }
        }
        // try to rotate bitmap (depend on file, system maybe fail but someway it will success)
        bitmap?.let { bitmapForOrientation ->
            context?.contentResolver?.openInputStream(this)?.use { inputStream ->
                ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL).let { orientation ->
                    if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                        val matrix = Matrix()
                        // Any other orientation value leaves the matrix unrotated.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                        }
                        Log.d("Graphic", "Change bitmap orientation from: $orientation")
                        // Rotates the already scaled bitmap, with filtering enabled.
                        bitmap = Bitmap.createBitmap(bitmapForOrientation, 0, 0, bitmapForOrientation.width, bitmapForOrientation.height, matrix, true)
                    }
                }
            }
        }
        bitmap
    } catch (ignore: Throwable) {
        // Catching Throwable also turns errors such as running out of memory during a decode into
        // a null result.
        ignore.printStackTrace()
        null
    }
} else {
    null
}

/**
 * Returns 1 when the bounds already fit the requested size; otherwise it returns the largest power
 * of two that keeps both halved sides at or above the request.
 */
private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1
    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2
        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

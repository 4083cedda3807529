/*
 * File helpers that take the name from a path, report a file's size and send a media-scanner
 * broadcast for a photo.
 */
package com.synerex.cpgoody.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.synerex.cpgoody.utility.launchOnIoThread
import java.io.File

fun String.getFileNameFromUriPath() : String =
    with(lastIndexOf('/')){
        // For "a/b/c.jpg" this gives "c.jpg"; a trailing slash gives an empty string.
        if(this != -1) this@getFileNameFromUriPath.substring(this+1)
        else this@getFileNameFromUriPath
    }

fun Activity.addPhotoToGallery(photoUri: Uri?) {
    launchOnIoThread {
        // The null check runs inside the block, so a null URI sends no broadcast.
        if(photoUri != null){
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = photoUri
            sendBroadcast(mediaScanIntent)
        }
    }
}

/**
 * Integer division truncates, so a 1500-byte file reports 1.
 */
fun File.getSizeAsKilobytes(): Long = length() / 1024

fun File.getSizeAsMegaBytes(): Float =
    (length() / 1024F / 1024F)

@JvmName("getFileNameFromUriPathOf")
fun getFileNameFromUriPath(path: String) = path.getFileNameFromUriPath()

@JvmName("getSizeAsKilobytesOf")
fun getSizeAsKilobytes(file: File) = file.getSizeAsKilobytes()

@JvmName("addPhotoToGalleryOf")
fun addPhotoToGallery(activity: Activity, photoUri: Uri?) = activity.addPhotoToGallery(photoUri)

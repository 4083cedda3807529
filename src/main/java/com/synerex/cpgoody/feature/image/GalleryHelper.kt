package com.synerex.cpgoody.feature.image

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.MediaStore

/**
 * Picks one image from the device gallery; reading it needs the permission that the platform grants
 * for pictures: READ_MEDIA_IMAGES from Android 13 (TIRAMISU) on, READ_EXTERNAL_STORAGE below it.
 */
class GalleryHelper {
    @get:JvmName("permissionsExternalStorageArray")
    val permissionsExternalStorage = arrayOf(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun getPermissionsExternalStorage(): Array<String> = permissionsExternalStorage

    fun provideGalleryIntent(): Intent =
        Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
}

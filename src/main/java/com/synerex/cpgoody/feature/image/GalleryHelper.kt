package com.synerex.cpgoody.feature.image

import android.Manifest
import android.content.Intent
import android.provider.MediaStore

/**
 * Picks one image from the device gallery; reading it needs the storage permissions.
 */
class GalleryHelper {
    @get:JvmName("permissionsExternalStorageArray")
    val permissionsExternalStorage = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun getPermissionsExternalStorage(): Array<String> = permissionsExternalStorage

    fun provideGalleryIntent(): Intent =
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")
}

package com.synerex.cpgoody.feature.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.synerex.cpgoody.R
import com.synerex.cpgoody.config.MENU_OPEN_CAMERA
import com.synerex.cpgoody.config.MENU_OPEN_GALLERY
import com.synerex.cpgoody.config.TEMP_FILE_FORMAT
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.ui.component.itemselection.Item
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The profile image comes from the camera or the gallery. profileImageUri holds the chosen image:
 * for a camera shot, the file the camera writes to.
 */
class ProfileHelper {
    var profileImageUri: Uri? = null

    fun getProfilePermissionSet(): Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        *GalleryHelper().permissionsExternalStorage
    )

    fun getItemsSelectionImageSource(context: Context): List<Item> = listOf(
        Item(MENU_OPEN_CAMERA, context.getString(R.string.camera)),
        Item(MENU_OPEN_GALLERY, context.getString(R.string.gallery))
    )

    /**
     * The camera gets the file through the FileProvider; profileImageUri keeps its file uri so
     * getRealPath resolves it.
     */
    fun provideCameraIntent(context: Context): Intent {
        val timeStamp = SimpleDateFormat(TEMP_FILE_FORMAT, Locale.US).format(Date())
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_$timeStamp.jpg")
        profileImageUri = Uri.fromFile(file)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.synerex.cpgoody.provider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    fun provideGalleryIntent(): Intent = GalleryHelper().provideGalleryIntent()
}

/*
 * Turns a Uri into a filesystem path wrapped in RealUri, choosing the strategy by document
 * provider authority and then by scheme. getRealPath is the entry point. For download documents it
 * tries getDataColumn against several download roots. If none gives a path, it builds a unique
 * cache file with getFileName and generateFileName, then fills it with saveFileFromUri. Google
 * Drive content is copied to external storage instead, and the authority predicates at the end
 * decide which branch runs.
 */
package com.synerex.cpgoody.helper.uri

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Document branches that don't return fall through to the scheme checks, so a download that can't
 * be resolved or copied is still tried as plain content. Null comes back for a null context, a
 * scheme other than content or file, or a Drive copy that fails.
 */
fun Uri.getRealPath(context: Context?) : RealUri? {
    if (context == null) return null

    if (DocumentsContract.isDocumentUri(context, this)) {
        /**
         * External Documents
         */
        if (isExternalStorageDocument()) {
            val docId = DocumentsContract.getDocumentId(this)
            // Document ids have the form "volume:relative path". For example, "primary:DCIM/a.jpg"
            // becomes the external storage directory plus "/DCIM/a.jpg", and
            // "1234-5678:Music/x.mp3" becomes "/storage/1234-5678/Music/x.mp3".
            val split = docId.split(":")
            val type = split[0]
            if (type.toLowerCase(Locale.US) == "primary") {
                return RealUri(realUriString = "${Environment.getExternalStorageDirectory()}/${split[1]}")
            } else if (authority!!.contains("com.android.externalstorage.documents")) {
                return RealUri(realUriString = "/storage/${split[0]}/${split[1]}")
            }

            /**
             * Downloads Document
             */
        } else if (isDownloadsDocument()) {
            val id = DocumentsContract.getDocumentId(this)
            // A "raw:" id carries the path itself, and substring(4) drops the four-character
            // prefix: "raw:/sdcard/Download/a.pdf" gives "/sdcard/Download/a.pdf".
            if (id.startsWith("raw:")) {
                return RealUri(realUriString = id.substring(4))
            }
            val contentUriPrefixesToTry = arrayOf(
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
            )
            // Roots are tried in order and the first non-blank _data wins. A failing query is only
            // logged, so the next root is still tried; an id that is not a number goes to the copy.
            for (contentUriPrefix in contentUriPrefixesToTry) {
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse(contentUriPrefix),
                    id.toLongOrNull() ?: break
                )
                try {
                    val filename : String = contentUri.getDataColumn(context)
                    if (filename.isNotBlank()) {
                        return RealUri(realUriString = filename)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            /**
             * Copy the document into a new file in the cache dir
             */
            val file = generateFileName(getFileName(context), getDocumentCacheDir(context))
            // file is null when the name is blank, "." or "..", or when the cache file can't be
            // created. The copy is then skipped.
            if (file != null) {
                val destinationPath = file.absolutePath
                // A copy that fails continues to the content-scheme checks below.
                if (saveFileFromUri(context, destinationPath)) return RealUri(realUriString = file.absolutePath)
            }

            /**
             * Media Provider Document
             */
        } else if (isMediaDocument()) {
            val docId = DocumentsContract.getDocumentId(this)
            // A media id such as "image:42" selects the collection from "image" and the row from
            // "42" through the _id=? selection. Any other type leaves contentUri null, which gives
            // a RealUri with an empty string rather than null.
            val split = docId.split(":")
            val type = split[0]

            var contentUri: Uri? = null
            when (type) {
                "image" -> {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                "video" -> {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                "audio" -> {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
            }

            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            return RealUri(realUriString = contentUri?.getDataColumn(context, selection, selectionArgs) ?: "")
        }
    }

    // A null scheme stays null, and the nullable equals is false for it, so such a Uri reaches the
    // final return null.
    val schemeValue = scheme?.toLowerCase(Locale.US)
    if (schemeValue.equals("content", ignoreCase = true)) {
        /**
         * Google Photo Document
         */
        if (isGooglePhotosUri()) {
            // For Photos content the last path segment is returned as the path without any query.
            return RealUri(realUriString = lastPathSegment ?: "")
        }

        /**
         * Google Drive Document
         */
        if (isGoogleDrive()) {
            Logger.debug(simpleName(), "Is Google Drive")
            var cursor : Cursor? = null

            // Drive content has no _data column, so the bytes are copied to a timestamped file
            // under the external storage directory. Name and size are only logged. Null comes back
            // if the query gives no cursor, the copy is empty or anything throws, and the finally
            // block closes the cursor on every path.
            return try {
                cursor = context.contentResolver.query(this, null, null, null, null)
                if (cursor == null) return null

                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                val name: String = cursor.getString(nameIndex)
                val size = cursor.getLong(sizeIndex)

                Logger.error(simpleName(), "Name: $name")
                Logger.error(simpleName(), "Size: $size")

                val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                // The leading slash is needed because the name is joined to storageDir by plain
                // string concatenation further down. The timestamp has 14 digits, so the result is
                // "/IMG_" followed by those digits and ".jpg".
                val fileName = "/IMG_$timeStamp.jpg"

                val destinationPath = "${Environment.getExternalStorageDirectory()}/CP Goody"
                val storageDir = File(destinationPath)
                if (!storageDir.exists()) {
                    storageDir.mkdirs()
                }
                val outputFilePath = "$storageDir$fileName"
                val outputFile = File(outputFilePath)
                val inputStream = context.contentResolver.openInputStream(this)
                inputStream?.use { input ->
                    FileOutputStream(outputFile).use { output ->
                        input.copyTo(output)
                    }
                }

                Logger.info(simpleName(), "Temp file: ${Uri.fromFile(outputFile).path}")
                Logger.info(simpleName(), "size: ${outputFile.length()}")
                // File.length() is 0 for a missing file, so a null input stream that created
                // nothing also returns null here.
                if (outputFile.length() <= 0) {
                    return null
                }
                // isCopy marks the path as a new file written by this code rather than the
                // source's own location.
                RealUri(realUriString = Uri.fromFile(outputFile).path ?: "", isCopy = true)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                cursor?.close()
            }
        }

        // Any other content Uri relies on its provider exposing _data, and an empty string means
        // it didn't.
        val path = getDataColumn(context)
        return RealUri(realUriString = path)
    } else if (schemeValue.equals("file", ignoreCase = true)) {
        /**
         * Local Document
         */
        return RealUri(realUriString = path ?: "")
    }

    return null
}

/**
 * Reads _data from the first row only. It returns an empty string when the cursor is null, there
 * are no rows, the column is missing or any call throws. The finally block closes the cursor even
 * after the early return.
 */
fun Uri.getDataColumn(context: Context, selection: String? = null, selectionArgs: Array<String>? = null) : String {
    var cursor : Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)

    try {
        cursor = context.contentResolver.query(this, projection, selection, selectionArgs, null)
        if (cursor == null || !cursor.moveToFirst()) {
            return ""
        }
        val columnIndex = cursor.getColumnIndexOrThrow(column)
        // A null cell fails this non-null assignment, and the exception is caught, giving an empty
        // string.
        val data: String = cursor.getString(columnIndex)
        return data
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        cursor?.close()
    }

    return ""
}

/**
 * The "documents" subfolder is created on first use, and the mkdirs result isn't checked.
 */
fun getDocumentCacheDir(context: Context) : File {
    val cacheDir = File(context.cacheDir, "documents")
    if (!cacheDir.exists()) {
        cacheDir.mkdirs()
    }
    return cacheDir
}


fun Uri.getFileName(context: Context) : String {
    val filename: String
    if (context.contentResolver.getType(this) != null) {
        val uriPath = this.toString()
        filename = when (uriPath.isNotBlank()) {
            true -> uriPath.substring(uriPath.lastIndexOf('/') + 1)
            false -> File(uriPath).name
        }
    } else {
        val returnCursor = context.contentResolver.query(this, null, null, null, null)
        filename = if (returnCursor != null) {
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            val fileName: String = returnCursor.getString(nameIndex)
            returnCursor.close()
            fileName
        } else {
            ""
        }
    }
    return filename
}

private fun generateFileName(name : String, directory: File): File? {
    // Only the last path component is kept, so a name containing directories can't place the file
    // outside directory.
    val baseName = File(name).name
    if (baseName.isEmpty() || baseName == "." || baseName == "..") {
        return null
    }
    var file = File(directory, baseName)

    if (file.exists()) {
        var fileName = baseName
        var extension = ""
        val dotIndex = baseName.lastIndexOf('.')
        // dotIndex > 0 keeps a leading-dot name such as ".hidden" whole, so its first duplicate
        // becomes ".hidden(1)".
        if (dotIndex > 0) {
            fileName = baseName.substring(0, dotIndex)
            extension = baseName.substring(dotIndex)
        }

        var index = 0
        // The counter rises until a free name is found. With "a.pdf" and "a(1).pdf" both present,
        // the result is "a(2).pdf".
        while (file.exists()) {
            index++
            file = File(directory, fileName + "(" + index + ")" + extension)
        }
    }

    try {
        // Creating the file reserves the name. Null here means it couldn't be created, and callers
        // skip the copy.
        if (!file.createNewFile()) {
            return null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return file
}

fun Uri.saveFileFromUri(context: Context, destinationPath: String): Boolean {
    var inputStream: InputStream? = null
    var bos: BufferedOutputStream? = null

    try {
        inputStream = context.contentResolver.openInputStream(this)
        // Truncates any existing file. A null input stream leaves it empty; that and any error
        // give false.
        bos = BufferedOutputStream(FileOutputStream(destinationPath, false))
        // The copy runs in 1024-byte chunks. A null stream reads as -1 at once, so nothing is
        // written.
        val buf = ByteArray(1024)
        var len = inputStream?.read(buf) ?: -1
        while (len != -1) {
            bos.write(buf, 0, len)
            len = inputStream?.read(buf) ?: -1
        }
        bos.flush()
        return inputStream != null
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            inputStream?.close()
            bos?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return false
}

fun Uri.isLocalStorageDocument() : Boolean {
    // Matches only when the authority is exactly this provider string.
    return "com.synerex.cpgoody.provider" == authority
}

fun Uri.isGoogleDrive(): Boolean {
    // Either of the two Drive storage authorities counts.
    return authority == "com.google.android.apps.docs.storage" || authority == "com.google.android.apps.docs.storage.legacy"
}

fun Uri.isGooglePhotosUri(): Boolean {
    return authority == "com.google.android.apps.photos.content"
}

/**
 * @return Whether the Uri authority is ExternalStorageProvider.
 */
fun Uri.isExternalStorageDocument(): Boolean {
    return "com.android.externalstorage.documents" == authority
}

/**
 * @return Whether the Uri authority is DownloadsProvider.
 */
fun Uri.isDownloadsDocument(): Boolean {
    return "com.android.providers.downloads.documents" == authority
}

/**
 * @return Whether the Uri authority is MediaProvider.
 */
fun Uri.isMediaDocument(): Boolean {
    return "com.android.providers.media.documents" == authority
}

/**
 * The extension above compiles to a static getRealPath(Uri, Context), which this wrapper's
 * signature would clash with. The JvmName gives Java callers getRealPathOf instead.
 */
@JvmName("getRealPathOf")
fun getRealPath(uri: Uri, context: Context?) = uri.getRealPath(context)

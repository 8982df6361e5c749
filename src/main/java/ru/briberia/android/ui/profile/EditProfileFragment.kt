package ru.briberia.android.ui.profile

import android.Manifest
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import ru.briberia.android.utils.Log

typealias OnImageLoaded = (token: String, img: String) -> Unit

private const val CAMERA_PERMISSION = Manifest.permission.CAMERA

/**
 * Android 13 (API 33) reads images through READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE, so
 * the permission is picked once from the running SDK.
 */
private val STORAGE_PERMISSION: String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

val AUTHORITY_FILE_PROVIDER: String
    get() = "ru.briberia.android.file_provider"

fun File.getShareUri(context: Context, fileProviderAuthority: String): Uri =
    getFileShareUri(context, fileProviderAuthority, this)

private fun getFileShareUri(
    context: Context,
    fileProviderAuthority: String,
    file: File,
): Uri {
    return whenNougat(
        code = { FileProvider.getUriForFile(context, fileProviderAuthority, file) },
        otherwise = { Uri.fromFile(file) },
    )
}

fun <Result> whenNougat(code: () -> Result, otherwise: () -> Result): Result =
    when24(code, otherwise)

fun <Result> when24(code: () -> Result, otherwise: () -> Result): Result {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) code() else otherwise()
}

/**
 * True if the path already exists or was created; an existing plain file at this path also returns
 * true.
 */
fun File.ensureDirs(): Boolean {
    return if (!exists() && !mkdirs()) {
        Log.e("File::ensureDirs", "Can't create dirs path: $absolutePath")
        false
    } else {
        true
    }
}

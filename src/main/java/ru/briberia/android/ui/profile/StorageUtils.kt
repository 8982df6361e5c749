/*
 * Picks app storage directories, marks them with a .nomedia file and builds timestamp file names.
 */
package ru.briberia.android.ui.profile

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.briberia.android.utils.Log

object StorageUtils {
    private const val TAG = "STORAGE_UTILS"

    private const val FORMAT_FILE_NAME = "yyyy-MM-dd HH-mm-ss"

    /**
     * A new formatter on every access, so no formatter instance is shared between callers.
     */
    private val formatterFileName: SimpleDateFormat
        get() = SimpleDateFormat(FORMAT_FILE_NAME, Locale.getDefault())

    fun isSDCardWritable(): Boolean {
        // Only checks that external storage is mounted; no write test is made.
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            Log.d(TAG, "Storage is not mounted")
            return false
        }

        return true
    }

    /**
     * One-second resolution, so names taken within the same second are identical.
     */
    val dateFileName: String
        get() = formatterFileName.format(Date())

    // FIXME Don't use it. Or if you use it, rewrite it to make more sense.
    @Deprecated("Don't use it. Or if you use it, rewrite it to make more sense")
    fun getExternalStorageDir(dirName: String, nomedia: Boolean = false): File? {
        if (dirName.isEmpty()) {
            throw IllegalArgumentException("Dir name can't be empty")
        }

        if (!isSDCardWritable()) {
            return null
        }

        val externalStorage = File(
            Environment.getExternalStorageDirectory(),
            "Android${File.separator}data${File.separator}ru.briberia.android",
        )

        if (!externalStorage.ensureDirs()) {
            return null
        }

        val dir = File(externalStorage, dirName)

        if (!dir.ensureDirs()) {
            return null
        }

        if (nomedia) {
            putNomediaTo(dir)
        }

        return dir
    }

    /**
     * Returns the app-specific external files subdirectory, or null when the platform has none,
     * and tries to add .nomedia; the .nomedia result does not change the return value.
     */
    fun getInternalFilesDir(context: Context, dirName: String): File? {
        val dir: File? = context.getExternalFilesDir(dirName)

        dir?.let {
            putNomediaTo(it)
        }

        return dir
    }

    /**
     * Returns false when storage is not mounted, when the directory cannot be made, when creation
     * throws, or when .nomedia already exists, because createNewFile returns false for an existing
     * file.
     */
    fun putNomediaTo(dir: File): Boolean {
        if (!isSDCardWritable()) {
            Log.e(TAG, "Storage is not mounted. Can't create .nomedia file")

            return false
        }

        if (!dir.ensureDirs()) {
            return false
        }

        return try {
            File(dir, ".nomedia").createNewFile()
        } catch (ioex: IOException) {
            Log.e(TAG, "Can't create .nomedia file in dir: " + dir.absolutePath)
            false
        }
    }
}

/*
 * Reads and deletes the BxStorage box files kept in the app_flutter folder under the app's data
 * directory. Each path is built from the given context.
 */
package uts.sdk.modules.flutterLegacyStorage

import android.content.Context
import java.io.File
import kotlin.io.readText
import kotlin.jvm.JvmStatic

class FlutterLegacyStorageAndroid private constructor() {
    companion object {
        private const val DIR_NAME = "app_flutter"
        private const val BOX_NAME = "BxStorage.gs"
        private const val BACKUP_NAME = "BxStorage.bak"

        private fun boxFile(
            context: Context,
            name: String,
        ): File =
            File(
                context.applicationInfo.dataDir,
                "$DIR_NAME/$name",
            )

        @JvmStatic
        fun readBox(context: Context): String {
            val f = boxFile(context, BOX_NAME)
            // A missing path or a directory returns an empty string, the same as a failed read, so
            // callers cannot tell absence from error.
            if (!f.isFile) return ""
            return try {
                f.readText(Charsets.UTF_8)
            } catch (_: Exception) {
                ""
            }
        }

        @JvmStatic
        fun deleteBox(context: Context) {
            // Removes both the box and its backup and ignores the delete results, so missing files
            // cause no error.
            boxFile(context, BOX_NAME).delete()
            boxFile(context, BACKUP_NAME).delete()
        }
    }
}

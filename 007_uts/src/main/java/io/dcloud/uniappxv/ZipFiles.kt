/*
 * Helpers for extracting and writing zip archives. They check that an entry resolves inside its
 * destination, create directories, and recursively write files into a ZipOutputStream.
 */
package io.dcloud.uniappxv

import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipOutputStream

object ZipFiles {
    // Rejects entries whose canonical path lies outside the destination directory.
    fun resolveEntryFile(destination: File, entry: ZipEntry): File {
        val entryFile = File(destination, entry.name).canonicalFile
        val canonicalDestination = destination.canonicalFile
        // The trailing separator keeps a sibling such as /data/out2 from matching destination
        // /data/out. An entry ../x resolves to /data/x and throws, while an entry that resolves to
        // the destination itself passes.
        val destinationPrefix = canonicalDestination.path + File.separator
        if (entryFile != canonicalDestination && !entryFile.path.startsWith(destinationPrefix)) {
            throw ZipException("ZIP entry escapes destination directory: ${entry.name}")
        }
        return entryFile
    }

    fun ensureDirectory(directory: File?) {
        // Null and existing directories pass; only a failed mkdirs throws.
        if (directory != null && !directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Failed to create directory: $directory")
        }
    }

    fun addToZip(file: File, zipFile: ZipOutputStream, fileName: String) {
        // The entry path is the parent path, a separator and the file name, or just the name when
        // the parent is blank. For example, starting blank with directory a holding b.txt gives
        // a/b.txt where the separator is a slash.
        val zipFilePath = "$fileName${if (fileName.isBlank()) "" else File.separator}${file.name}"

        if (file.isDirectory) {
            // Directories get no entry of their own, so an empty directory, or a null listFiles,
            // adds nothing.
            file.listFiles()?.forEach { addToZip(it, zipFile, zipFilePath) }
        } else {
            zipFile.putNextEntry(ZipEntry(zipFilePath))
            try {
                file.inputStream().buffered(1024 * 1024).use { it.copyTo(zipFile, 1024 * 1024) }
            } finally {
                // closeEntry sits in finally, so the entry is closed even when the copy throws.
                zipFile.closeEntry()
            }
        }
    }

}

package com.velvelix.zhuo.das.util

/**
 * Builds the p7zip command line. [files] is the callers' join of quoted paths, each one
 * preceded by "' '", so it closes the archive's quote and opens the first path's.
 */
object CommandBuilder {

    @JvmStatic
    fun build(files: String, archive: String, type: String): String {
        return "7z a -t$type '$archive$files'"
    }
}

/*
 * Caches the ad priority JSON in ad_priority.json under the app's files directory, with one
 * instance per process through its companion. A missing file reads as null, which makes
 * CommonRepository fetch from the server again.
 */
package com.ixnebex.speedtesttv.database

import android.content.Context
import app.system.RepositoryFactory
import java.io.File

/**
 * Files the app caches: the ad priority answer of the API server.
 */
class FileService private constructor(context: Context) {

    companion object : RepositoryFactory<FileService, Context>(::FileService)

    private val adPriorityFile = File(context.filesDir, "ad_priority.json")

    fun readAdPriority(): String? = if (adPriorityFile.exists()) adPriorityFile.readText() else null

    fun saveAdPriority(json: String) {
        // The file is overwritten whole, so only the latest answer is kept.
        adPriorityFile.writeText(json)
    }

    fun deleteAdPriority() {
        adPriorityFile.delete()
    }
}

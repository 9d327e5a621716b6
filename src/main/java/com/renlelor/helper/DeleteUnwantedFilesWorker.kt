/*
 * A WorkManager job that deletes the directory at ImageUtils.backupPath and everything under it.
 * It reports success unless an exception is thrown.
 */
package com.renlelor.helper

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.renlelor.util.ImageUtils
import java.io.File

class DeleteUnwantedFilesWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {

        return try {
            val directory = File(ImageUtils.backupPath)
            // deleteRecursively signals a partial failure by returning false, not by throwing, so
            // only an exception reaches the failure branch.
            directory.deleteRecursively()
            Result.success()
        } catch (e: Exception) {

            Result.failure()
        }
    }

    companion object {
        const val WORK_NAME = "com.renlelor.helper.DeleteUnwantedFilesWorker"
    }

}

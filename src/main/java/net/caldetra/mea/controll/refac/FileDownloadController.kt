/*
 * Downloads content into a local cache under AppSettings.rootDir and tells registered listeners
 * when a file is ready. Each URL maps to one cache file named by its hash code, in a folder chosen
 * by file type, and an existing file skips the network. The response body is passed through
 * KeyczarHelper before it is written. Listeners are notified on the UI thread once the file is in
 * place.
 */
package net.caldetra.mea.controll.refac

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import net.caldetra.mea.network.core.Endpoints
import net.caldetra.mea.network.core.RestClient
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.KeyczarHelper
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

object FileDownloadController {
    /**
     * Listeners are called with no argument, so each learns only that some file is ready, not
     * which one.
     */
    private val fileDownloadListenerList = ArrayList<FileDownloadListener>()

    fun downloadFileFromCMS(url: String, fileType: eFileType, withSession: Boolean = false) {
        // For example, an IMAGE url whose hash code is -42 is cached at
        // rootDir/CachedPictures/-42, because hash codes can be negative.
        val filePath: String = when (fileType) {
            eFileType.FILE ->
                AppSettings.rootDir.toString() + "/GenericContent/" + url.hashCode()
            eFileType.IMAGE ->
                AppSettings.rootDir.toString() + "/CachedPictures/" + url.hashCode()
            eFileType.DOCUMENT ->
                AppSettings.rootDir.toString() + "/CachedDocuments/" + url.hashCode()
        }

        val file = File(filePath)

        if (!file.exists()) {

            Log.d("FileDownloadController", "Download File: " + url)

            // A relative URL gets the base URL and the /conference/api prefix, so "/docs/a.pdf"
            // becomes C_BASE_URL + "/conference/api/docs/a.pdf". A URL that already contains the
            // base is used as given.
            val fullUrl = if (!url.contains(Endpoints.C_BASE_URL)) Endpoints.C_BASE_URL + "/conference/api" + url else url

            var finalurl = fullUrl
            if (withSession) {
                // Logged-in users send their session identifier, and everyone else sends the uuid
                // from GlobalPreferences.
                var sessionIdentifier: String?
                if (UserManager.isLoggedIn) {
                    sessionIdentifier = UserPreferences.sessionIdentifier
                } else {
                    sessionIdentifier = GlobalPreferences.getInstance().uuid
                }
                finalurl = "$fullUrl?session=$sessionIdentifier"
            }

            val request = Request.Builder()
                    .url(finalurl)
                    .build()


            RestClient.client.httpClient.newCall(request).enqueue(object : Callback {
                // A failed call deletes any file at the target path and does not notify listeners.
                override fun onFailure(call: Call?, e: IOException?) {
                    if (filePath.isNotEmpty()) {
                        val partialFile = File(filePath)
                        if (partialFile.exists()) {
                            partialFile.delete()
                        }
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call?, response: Response?) {
                    // A non-success status throws before the file is opened, so nothing is
                    // written.
                    if (!response!!.isSuccessful()) {
                        throw IOException("Failed to download file: " + response)
                    }

                    // The file holds KeyczarHelper's output for the body bytes, not the raw body.
                    // On a write error the stream is closed, the file is deleted and the exception
                    // is rethrown, so no partial file stays behind.
                    var saveFile = FileOutputStream(filePath)
                    try {
                        saveFile.write(KeyczarHelper.getEncryptedByteArray(response.body()!!.bytes()))
                        saveFile.close()
                    } catch (e: Exception) {
                        saveFile.close()
                        File(filePath).delete()
                        throw e
                    }

                    Utils.runInUiThread(object:Runnable {
                        override fun run() {
                            notifyListeners()
                        }

                    })
                }
            })
        }
        else {
        // A file that is already cached still notifies listeners, posted to the UI thread just
        // like a finished download.
        Utils.runInUiThread(object:Runnable {
            override fun run() {
                notifyListeners()
            }

        })
    }
    }

    /**
     * The contains check makes adding the same listener twice a no-op.
     */
    fun setFileDownloadListener(listener:FileDownloadListener) {
        if (!this.fileDownloadListenerList.contains(listener)) {
            this.fileDownloadListenerList.add(listener)
        }
    }

    fun removeFileDownloadListener(listener:FileDownloadListener) {
        if (this.fileDownloadListenerList.contains(listener)) {
            this.fileDownloadListenerList.remove(listener)
        }
    }

    private fun notifyListeners() {
        for (listener in fileDownloadListenerList) {
            listener.fileDownloadIsFinished()
        }
    }
}

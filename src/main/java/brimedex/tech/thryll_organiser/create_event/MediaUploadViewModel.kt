/*
 * Uploads event images to the server, one request per file, and exposes each upload's progress and
 * status as LiveData for the screen to observe. The view model keeps a list of FileUpload objects.
 * updateUploadList starts new uploads, and each change to the list publishes the new count. Each
 * FileUpload builds multipart parts, enqueues a Retrofit call and stores the server's image URLs
 * in uploadResponse when the call succeeds. getImageUrls merges those responses into one
 * EventImages, but only when every upload has a reply and none has an error status.
 */
package brimedex.tech.thryll_organiser.create_event

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import brimedex.tech.thryll_organiser.data.models.events.EventImageUploadResponse
import brimedex.tech.thryll_organiser.data.models.events.EventImages
import brimedex.tech.thryll_organiser.data.source.api.ApiClient
import brimedex.tech.thryll_organiser.data.source.api.ProgressRequestBody
import brimedex.tech.thryll_organiser.utils.ImageUtils
import brimedex.tech.thryll_organiser.utils.StringUtils

// Handle media upload (images only)
class MediaUploadViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = MediaUploadViewModel::class.java.simpleName

    /**
     * Holds a user-facing message that getImageUrls sets when it cannot merge the results;
     * observers read it through error().
     */
    private val errorData = MutableLiveData<String>()

    fun error(): LiveData<String> {
        return errorData
    }

    // Running uploads
    private val runningUploads = mutableListOf<FileUpload>()

    /**
     * Tracks one image upload. Byte progress arrives from ProgressRequestBody through the
     * UploadCallbacks methods, and the server reply arrives through uploadCallback; both are
     * written to LiveData. Identity is the file path, so two instances for the same path are
     * equal, and updateUploadList relies on this with the in operator.
     */
    class FileUpload(val filePath: String) : ProgressRequestBody.UploadCallbacks {
        private val TAG = FileUpload::class.java.simpleName
        val file = File(filePath)
        var iconFile: File? = null
        var previewFile: File? = null

        private val uploadProgress = MutableLiveData<Int>().apply { }
        // Holds one of the codes listed below, and stays unset until a callback or cancel() writes
        // it.
        private val uploadStatus = MutableLiveData<Int>()

        // Upload statuses
        // 1 - Success
        // 0 - Running
        // -1 - Error

        val progress: LiveData<Int>
            get() = uploadProgress

        val status: LiveData<Int>
            get() = uploadStatus

        override fun onFinish() {
            uploadStatus.value = 0
        }

        override fun onProgressUpdate(percentage: Int) {
            uploadProgress.value = percentage
        }

        // Progress is reset together with the status, so observers see no partial progress for a
        // failed upload.
        override fun onError() {
            uploadStatus.value = -1
            uploadProgress.value = 0
        }

        // Filled with the server's image URLs only on a successful reply; getImageUrls treats null
        // as still pending.
        var uploadResponse: EventImages? = null

        private val uploadCallback = object : Callback<EventImageUploadResponse> {
            override fun onFailure(call: Call<EventImageUploadResponse>, t: Throwable) {
                uploadStatus.value = -1
                Log.e(TAG, t.message)
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<EventImageUploadResponse>,
                response: Response<EventImageUploadResponse>
            ) {
                // A reply counts as success only if the HTTP status is successful and the body's
                // own isSuccess flag is set; anything else sets status -1.
                if (response.isSuccessful && response.body()!!.isSuccess) {
                    uploadStatus.value = 1
                    uploadResponse = response.body()!!.images

                    // The generated icon and preview exist only after uploadAsPrimary, so a plain
                    // upload() has nothing to delete here; they are removed once the server has
                    // accepted them.
                    if (iconFile != null) {
                        iconFile!!.delete()
                        previewFile!!.delete()
                    }

                    return
                }

                uploadStatus.value = -1
            }
        }

        // Kept so cancel() can abort the request; upload() or uploadAsPrimary() assigns it before
        // enqueueing.
        private var apiCall: Call<EventImageUploadResponse>? = null

        // Status -1 makes getImageUrls refuse to merge while this upload stays in the list.
        fun cancel() {
            apiCall!!.cancel()
            uploadStatus.value = -1
            uploadProgress.value = 0
        }

        /**
        Upload image file together with a generated icon and preview image.
         */
        fun uploadAsPrimary() {
            // Derives two extra images from the source file on disk; ImageUtils returns the path
            // of each one.
            iconFile = File(ImageUtils.createIconFromImage(filePath))
            previewFile =
                File(ImageUtils.createPreviewImage(filePath))

            // Only the main image body gets this object as its progress callback, so progress
            // reflects that file alone; icon and preview are created without a callback.
            val eventImageStream = ProgressRequestBody(this.file, this)
            // The MIME type is "image/" followed by the extension that StringUtils returns, so an
            // extension of png gives image/png.
            val iconFileStream =
                ProgressRequestBody.create(
                    MediaType.parse(
                        "image/" + StringUtils.getFileExtension(iconFile, false)
                    ), iconFile
                )
            val previewFileStream =
                ProgressRequestBody.create(
                    MediaType.parse(
                        "image/" + StringUtils.getFileExtension(previewFile, false)
                    ), previewFile
                )

            // The form field names eventimage, icon and preview are what the endpoint receives;
            // the part file names come from the files on disk.
            val eventImageMultipart =
                MultipartBody.Part.createFormData(
                    "eventimage",
                    file.name,
                    eventImageStream
                )
            val iconMultipart =
                MultipartBody.Part.createFormData(
                    "icon",
                    iconFile!!.name, iconFileStream
                )
            val previewMultipart =
                MultipartBody.Part.createFormData(
                    "preview",
                    previewFile!!.name,
                    previewFileStream
                )

            // Both upload modes use the same endpoint; upload() passes null for the icon and
            // preview parts.
            apiCall =
                ApiClient.api.uploadImage(eventImageMultipart, iconMultipart, previewMultipart)

            apiCall!!.enqueue(uploadCallback)
        }

        /*
         * Upload the image file only, without icon and preview.
         */
        fun upload() {
            val body = ProgressRequestBody(file, this)
            val eventImageMultipart =
                MultipartBody.Part.createFormData(
                    "eventimage",
                    file.name,
                    body
                )

            apiCall = ApiClient.api.uploadImage(eventImageMultipart, null, null)
            start()
        }

        // Requires apiCall to have been set by upload(); the call runs asynchronously and reports
        // to uploadCallback.
        fun start() {
            apiCall!!.enqueue(uploadCallback)
        }

        override fun hashCode(): Int {
            return filePath.hashCode()
        }

        // Besides another FileUpload, this is also equal to a String holding the same path,
        // compared through toString().
        override fun equals(other: Any?): Boolean {

            return if (other is FileUpload)
                other.filePath == this.filePath
            else if (other is String)
                other == this.toString()
            else
                false
        }

        override fun toString(): String {
            return filePath
        }
    }

    /**
     * The index is a position in runningUploads, which follows the order uploads were added;
     * removeUpload shifts later indices down by one.
     */
    fun uploadStatus(index: Int): LiveData<Int> {
        return runningUploads[index].status
    }

    fun uploadProgress(index: Int): LiveData<Int> {
        return runningUploads[index].progress
    }

    fun getUpload(index: Int): FileUpload {
        return runningUploads[index]
    }

    private val numberOfUploads = MutableLiveData<Int>()

    fun uploadCount(): LiveData<Int> {
        return numberOfUploads
    }

    fun cancelUpload(index: Int) {
        runningUploads[index].cancel()
    }

    /**
     * Cancels first so the dropped request stops, then publishes the new count. For example, with
     * 3 uploads, removing index 0 leaves 2 and the old index 1 becomes 0.
     */
    fun removeUpload(index: Int) {
        cancelUpload(index)
        runningUploads.removeAt(index)
        numberOfUploads.value = runningUploads.size
    }

    /**
     * Concatenates every upload's URL lists in list order. Given uploads A and B, each with one
     * eventimage, icon and preview, the result holds two entries per list, with A's first. If the
     * list is empty, the three lists come back empty.
     */
    fun getImageUrls(): EventImages? {

        val result = EventImages().apply {
            eventimage = mutableListOf()
            icon = mutableListOf()
            preview = mutableListOf()
        }

        for (upload in runningUploads) {
            // Errors are checked before the pending case, so a failed upload always produces the
            // retry message.
            if (upload.status.value == -1) {
                errorData.value = "Some image(s) failed to upload. Please retry"
                return null
            }

            if (upload.uploadResponse == null) {
                errorData.value = "Please wait till all images are uploaded."
                return null
            }

            result.eventimage =
                result.eventimage!! + upload.uploadResponse!!.eventimage!!

            // A reply may lack icon or preview, so those lists grow only when the reply has them.
            if (upload.uploadResponse!!.icon != null)
                result.icon = result.icon!! + upload.uploadResponse!!.icon!!

            if (upload.uploadResponse!!.preview != null)
                result.preview = result.preview!! + upload.uploadResponse!!.preview!!
        }

        return result
    }

    /**
     * The first call uploads every path. Later calls create FileUpload objects only to compare
     * them by path, and they start the ones not already in the list. Paths missing from mediaList
     * stay in runningUploads.
     */
    fun updateUploadList(mediaList: List<String>) {
        if (runningUploads.isEmpty())
            uploadMedia(mediaList)
        else {
            val newUploads = mutableListOf<FileUpload>()
            for (path in mediaList) {
                val upload = FileUpload(path)
                if (upload !in runningUploads)
                    newUploads.add(upload)
            }

            uploadFiles(newUploads)
        }
    }

    /*
     * Publish a list of media files
     * @param mediaList
     */
    private fun uploadMedia(mediaList: List<String>) {
        // Every file is sent with an icon and a preview; the count is published once, after all
        // uploads are started.
        for (path in mediaList) {
            val upload = FileUpload(path)
            upload.uploadAsPrimary()
            runningUploads.add(upload)
        }

        numberOfUploads.value = runningUploads.size
    }

    /**
     * Works like uploadMedia but takes ready-made FileUpload objects built by updateUploadList.
     */
    private fun uploadFiles(mediaList: List<FileUpload>) {
        for (upload in mediaList) {
            upload.uploadAsPrimary()
            runningUploads.add(upload)
        }

        numberOfUploads.value = runningUploads.size
    }


}

/*
 * Declares the callback shapes for connection state, image and file uploads, file URL lookup,
 * image download and short-link creation, plus one link-generation method. Results come back only
 * through these callbacks, and every one except connectionResponse has its own failure method. The
 * two upload callbacks can report progress as a Long before their success method delivers the
 * download URL or list of URLs.
 */
package brimedex.tech.thryll_organiser.utils.DataNDatabaseUtils

import android.graphics.Bitmap
import android.net.Uri

interface FirebaseCalls {

    interface connectionResponse{
        fun connected()
        fun disconnected()
    }
    interface uploadImagesCallback {
        fun onFailure()
        fun onSuccess(downloadUrls: MutableList<String>)
        fun onProgress(progress: Long)
    }
    interface uploadFileCallback {
        fun onFailure()
        fun onSuccess(downloadUrl:String)
        fun onProgress(progress: Long)
    }

    interface getFileUriCallback{
        fun onFailed()
        fun onSuccess(url: String)
    }
    interface getImageCallback{
        fun onFailed()
        fun onSuccess(bitmap : Bitmap)
    }
    interface generateShortLinkCallback{
        fun onFailed()
        fun onShortLinkCreated(link : Uri)
    }

    /**
     * The default body is empty, so the callback fires only in an implementation that overrides
     * this method.
     */
    fun generateDynamicLink(previewTitle : String, previewDesc : String, previewImgUri : String, contentId : String, senderId: String, type: ContentType, Callback: generateShortLinkCallback){}
}

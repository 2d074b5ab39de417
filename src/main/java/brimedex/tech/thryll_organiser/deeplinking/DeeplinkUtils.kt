/*
 * Turns an identifier and key/value pairs into a Firebase Dynamic Link with social preview tags,
 * then hands back its shortened form. The long link starts from LinkSharer's base URL and is
 * wrapped with LinkSharer's domain and iOS settings before a short link is requested. The call
 * returns at once, and the short Uri or the failure arrives later through
 * generateShortLinkCallback.
 */
package brimedex.tech.thryll_organiser.deeplinking

import android.net.Uri
import android.util.Log
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import brimedex.tech.thryll_organiser.deeplinking.models.LinkParameter

class DeeplinkUtils {
    companion object Factory {

        /**
         * Builds "<base url><identifier>?key=value&key=value", then asks Firebase to shorten it.
         * The result comes back through callback.onShortLinkCreated; a failure is logged and
         * reported through callback.onFailed.
         */
        fun generateDynamicLink(
            previewTitle: String,
            previewDesc: String,
            previewImgUri: String?,
            identifier: String,
            parameters: List<LinkParameter>,
            callback: generateShortLinkCallback
        ){
            //build the base url with parameters
            var linkText = "${LinkSharer.getBaseUrl()}$identifier?"
            parameters.forEach {
                linkText+= "${it.key}=${it.value}"
                // The ampersand separates pairs and is left off after the last one, so [a=1, b=2]
                // yields "<base>id?a=1&b=2"; with no parameters the loop never runs and the link
                // ends in a bare "?".
                if (it!=parameters.last()){
                    linkText+="&"
                }
            }

            //add metatag params
            val metaParameters = if (previewImgUri!= null) {
                // Title and description are always set; the preview image is added only when a URI
                // string is given.
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(previewTitle).setDescription(previewDesc)
                    .setImageUrl(Uri.parse(previewImgUri)).build()
            } else {
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(previewTitle).setDescription(previewDesc).build()
            }

            Log.i("Dynamic Link utils","Link url: ${linkText}")

            // The Android parameters are built with no options set, and the iOS builder's bundle
            // ID comes from LinkSharer.getIosParams().
            FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(linkText))
                .setDynamicLinkDomain(LinkSharer.getDomain())
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder()
                        .build()
                ).setIosParameters(
                    DynamicLink.IosParameters.Builder(LinkSharer.getIosParams()).build()
                ).setSocialMetaTagParameters(
                    metaParameters
                )
                .buildShortDynamicLink()
                .addOnSuccessListener { task ->
                    val shortLink = task.shortLink
                    // Task listeners added without an executor run on the main thread, so the
                    // callback may update UI directly.
                    callback.onShortLinkCreated(shortLink)
                    }
                .addOnFailureListener { exception ->
                    Log.e("Dynamic Links", "Create dynamic link failed: ${exception.message}")
                    callback.onFailed()
                }
        }


    }


    interface generateShortLinkCallback {
        fun onShortLinkCreated(link: Uri)
        fun onFailed()
    }

}

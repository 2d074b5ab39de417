/*
 * Shares a text message ending in a generated short link through the bottom-sheet chooser. share
 * opens the dialog and starts link generation at once, so the user can pick an app while the link
 * is still being built. If an app is picked first, shareTo hides the list and waits;
 * onShortLinkCreated then stores the link and has the dialog replay the stored choice, which now
 * finds the link and sends. A failed link shows a message and closes the dialog.
 */
package brimedex.tech.thryll_organiser.deeplinking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.norvivel.thryll_users.deeplinking.Interfaces.ShareDialogActionListener;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.deeplinking.models.LinkParameter;

public class LinkSharer implements DeeplinkUtils.generateShortLinkCallback, ShareDialogActionListener {
    private static final String TAG = LinkSharer.class.getSimpleName();
    /**
     * Domain and base URL are static with static setters, so a change affects every instance.
     */
    private static String domain = "links.example";

    private static String baseUrl = "https://www.app.example/";

    private static String iosParams = "com.example.app";


    private Context context;
    private ShareDialogActionListener.ShareCompletedCallback completedCallback;

    private FragmentManager mFragmentManager;

    private ShareDialogFragment shareDialog;

    private Uri dynamicLink;
    /**
     * Parameters gathered by addLinkParameter before share and passed to link generation; share
     * never clears them, so they carry over to later shares on the same instance.
     */
    private List<LinkParameter> payload;
    private String previewTitle;
    private String previewText;

    private String shareString;
    private boolean waitingForLink = false;

    public LinkSharer(Context context, FragmentManager fragmentManager, ShareDialogActionListener.ShareCompletedCallback completedCallback) {
        this.mFragmentManager = fragmentManager;
        this.context = context;
        this.completedCallback = completedCallback;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        LinkSharer.domain = domain;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        LinkSharer.baseUrl = baseUrl;
    }

    public static String getIosParams() {
        return iosParams;
    }

    public void share(String shareString, String previewTitle, String previewText, String path, String previewImageUri) {
        this.shareString = shareString;
        // Clears any earlier link so shareTo waits for the one generated for this message.
        dynamicLink = null;
        shareDialog  = new ShareDialogFragment();
        shareDialog.setActionCallback(this);
        shareDialog.show(mFragmentManager, shareDialog.getTag() );
        DeeplinkUtils.Factory.generateDynamicLink(previewTitle, previewText, previewImageUri, path, payload, this);
    }

    public void addLinkParameter(LinkParameter param){
        if(payload == null)
            payload = new ArrayList<>();
        payload.add(param);
    }

    @Override
    public void onShortLinkCreated(Uri linkUri) {
        // The link is stored before the dialog replays the choice, because the replayed shareTo
        // checks it; onLinkReady returns false, which clears the wait flag.
        dynamicLink = linkUri;
        Log.d(TAG, "Dynamic link ready");
        if(waitingForLink){
            waitingForLink = shareDialog.onLinkReady();
        }
    }

    @Override
    public void onFailed() {
        Log.e(TAG, "Failed to generate Dynamic link. Exiting");
        Toast.makeText(context, "Not available", Toast.LENGTH_SHORT).show();
        shareDialog.dismiss();

    }

    @Override
    public void shareTo(String app, ResolveInfo ri) {
        if(dynamicLink == null){
            Log.e(TAG, "Share destination selected. Link not ready. Waiting.");
            shareDialog.showWorking();
            waitingForLink = true;
            return;
        } else {
            Intent share = new Intent();
            // The link is appended straight after shareString, so any space or newline between
            // them must already be in shareString.
            String messageBody = shareString + dynamicLink;
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, messageBody);
            share.setType("text/plain");
            share.setComponent(new ComponentName(app, ri.activityInfo.name));
            share.setPackage(app);
            context.startActivity(share);
            if(completedCallback != null)
                completedCallback.onShareCompleted(app);
            shareDialog.dismiss();
        }
    }

    @Override
    public void shareTo(String app, ResolveInfo ri, int destID) {

    }
}

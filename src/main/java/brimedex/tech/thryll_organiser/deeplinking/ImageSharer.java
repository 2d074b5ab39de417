/*
 * Shares a bitmap through a bottom-sheet chooser: share keeps the image and title and opens the
 * dialog, and the dialog calls back shareTo with the picked app. shareTo writes the image to the
 * device's media store and sends it to that one app's activity with a send intent. It then reports
 * the app to the completion callback and closes the dialog.
 */
package brimedex.tech.thryll_organiser.deeplinking;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.norvivel.thryll_users.deeplinking.Interfaces.ShareDialogActionListener;

public class ImageSharer implements ShareDialogActionListener {
    private FragmentManager mFragmentManager;
    private Activity context;
    private ShareDialogActionListener.ShareCompletedCallback completedCallback;

    private ShareDialogFragment shareDialog;

    private Bitmap image;
    private String title;

    public ImageSharer(Activity context, FragmentManager fragmentManager, ShareDialogActionListener.ShareCompletedCallback completedCallback) {
        this.mFragmentManager = fragmentManager;
        this.context = context;
        this.completedCallback = completedCallback;
    }

    public void share(Bitmap image, String title) {
        this.image = image;
        this.title = title;
        shareDialog  = new ShareDialogFragment();
        shareDialog.setActionCallback(this);
        shareDialog.show(mFragmentManager, shareDialog.getTag());
    }

    @Override
    public void shareTo(String app, ResolveInfo ri) {
        // insertImage returns the new item's content URI as a string, or null when the image could
        // not be stored; the null case shows a message and closes the dialog without sending.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                image, title, null);
        if (path == null) {
            Toast.makeText(context, "Not available", Toast.LENGTH_SHORT).show();
            shareDialog.dismiss();
            return;
        }
        Uri screenshotUri = Uri.parse(path);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        share.setType("image/png");
        // The component and package pin the intent to the chosen activity, so no system chooser is
        // shown.
        share.setComponent(new ComponentName(app, ri.activityInfo.name));
        share.setPackage(app);
        context.startActivity(share);
        if(completedCallback != null)
            completedCallback.onShareCompleted(app);
        shareDialog.dismiss();
    }

    @Override
    public void shareTo(String app, ResolveInfo ri, int destID) {

    }
}

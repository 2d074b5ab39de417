/*
 * Bottom-sheet dialog listing the apps that can receive plain text, for the sharers to send to. It
 * keeps the last picked package and activity, so a sharer that is not ready can hide the list with
 * showWorking and later replay the choice through onLinkReady.
 */
package brimedex.tech.thryll_organiser.deeplinking;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvivel.thryll_users.deeplinking.Interfaces.ShareDialogActionListener;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.R;

public class ShareDialogFragment extends BottomSheetDialogFragment
{
    /**
     * Must be set before a row is tapped, since a pick calls its shareTo directly.
     */
    ShareDialogActionListener actionCallback;

    RecyclerView options;
    String app;
    ResolveInfo ri;

    public void setActionCallback(ShareDialogActionListener actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_share_dialogue, null);
        dialog.setContentView(contentView);
        options = contentView.findViewById(R.id.intent_chooser_rv);
        final List<String> packages = new ArrayList<>();
        List<ResolveInfo> resInfos;
        Intent sendIntent =  new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        final List<ResolveInfo> resInfosNew = new ArrayList<>();
        resInfos = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
        if (!resInfos.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo info : resInfos) {
                String packageName = info.activityInfo.packageName;
                // Skips packages whose name contains com.android. and adds the rest to two lists
                // in the same order, so one adapter position indexes both.
                if (!packageName.contains("com.android.")) {
                    packages.add(packageName);
                    resInfosNew.add(info);
                }
            }
        }
        // The list is filled only when at least one app remains. With none the sheet stays empty.
        if(packages.size() > 0) {
            IntentChooserAdapter adapter = new IntentChooserAdapter(getActivity(), packages, new ShareDialogActionListener.ShareSelectedCallback() {
                @Override
                public void onDestinationSelected(int position) {
                    // The choice is stored on the fragment before shareTo runs, so onLinkReady can
                    // resend the same app and activity later.
                    ShareDialogFragment.this.app = packages.get(position);
                    ShareDialogFragment.this.ri = resInfosNew.get(position);
                    ShareDialogFragment.this.actionCallback.shareTo(app, ri);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            options.setLayoutManager(layoutManager);
            options.setAdapter(adapter);
        }
    }

    public void showWorking(){
        // Only hides the list; nothing is shown in its place here.
        options.setVisibility(View.GONE);
    }

    /**
     * Sends the stored choice again and always returns false, which the caller uses as its new
     * waiting flag.
     */
    public boolean onLinkReady(){
        actionCallback.shareTo(app, ri);
        return false;
    }
}

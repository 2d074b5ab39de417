/*
 * Fills the share dialog's list with one row per package name, showing each app's label and icon
 * from the package manager. A tapped row reports its adapter position to the selection callback.
 * The dialog uses that position to pick both the package and its activity info from lists kept in
 * the same order.
 */
package brimedex.tech.thryll_organiser.deeplinking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivel.thryll_users.deeplinking.Interfaces.ShareDialogActionListener;

import java.util.List;

import brimedex.tech.thryll_organiser.R;

public class IntentChooserAdapter extends RecyclerView.Adapter<IntentChooserAdapter.ChooserItemViewHolder> {

    private Context mContext;
    private PackageManager mPm;
    /**
     * Package names in display order; the list is held as given, not copied, and getItemCount
     * reads its size.
     */
    private List<String> mPackages;
    private ShareDialogActionListener.ShareSelectedCallback mShareListener;

    public IntentChooserAdapter(Context context, List<String> packages, ShareDialogActionListener.ShareSelectedCallback shareListener) {
        mContext = context;
        mPm = mContext.getPackageManager();
        mPackages = packages;
        mShareListener = shareListener;
    }

    @Override
    public ChooserItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.intent_list_item, parent, false);
        return new ChooserItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ChooserItemViewHolder holder, int position) {
        String packageName = mPackages.get(position);
        try {
            ApplicationInfo ai = mPm.getApplicationInfo(packageName, 0);
            CharSequence appName = mPm.getApplicationLabel(ai);
            Drawable appIcon = mPm.getApplicationIcon(packageName);
            holder.name.setText(appName);
            holder.image.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, so it stays
                // right after items move.
                mShareListener.onDestinationSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPackages.size();
    }

    public static class ChooserItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView image;
        TextView name;

        public ChooserItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // The row layout must contain views with these ids for binding to work.
            image = itemView.findViewById(R.id.app_icon);
            name = itemView.findViewById(R.id.app_name);
        }
    }
}

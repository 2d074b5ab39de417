/*
 * Holds public references to the views that show one event's details: its text fields, an image
 * pager with its dot indicator, a tickets list, and a QR code with its loading bar.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class EventDataHolder {
    public TextView title;

    public TextView date;
    public TextView description;
    public LinearLayout dotsLayout;
    public RecyclerView tickets;

    public ImageView qrCode;
    public ProgressBar loadingBar;
    public TextView eventCode;

    public TextView venue;
    public ViewPager eventImages;

}

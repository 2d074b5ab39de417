/*
 * Shows a full-screen popup over a parent view, with a caption and a progress bar. Build it with
 * the parent, call show with the caption, then call setProgress as the work advances. Each value
 * goes straight to the bar and is measured against the bar's maximum.
 */
package brimedex.tech.thryll_organiser.utils.LoadingScreen;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import brimedex.tech.thryll_organiser.R;

public class ProgessScreen extends PopupWindow {
    View parent;
    TextView textView;
    ProgressBar progressBar;

    public ProgessScreen(Context context, View parent) {
        super(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_progress_screen, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        this.parent = parent;
        textView = view.findViewById(R.id.loading_purpose);
        progressBar = view.findViewById(R.id.loading);
    }

    public void show(String text)
    {
        textView.setText(text);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setProgress(int progress)
    {
        // ProgressBar clamps values below zero or above its maximum, so out-of-range input does
        // not throw.
        progressBar.setProgress(progress);
    }
}

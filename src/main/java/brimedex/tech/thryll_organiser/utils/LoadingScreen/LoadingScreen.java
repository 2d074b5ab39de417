/*
 * Shows a full-screen popup over a parent view, holding a loading layout and a caption. The
 * constructor inflates the layout and keeps the caption view and the parent. show sets the text
 * and then centres the popup on the parent's window, so it needs that parent attached to a window.
 */
package brimedex.tech.thryll_organiser.utils.LoadingScreen;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import brimedex.tech.thryll_organiser.R;

public class LoadingScreen extends PopupWindow {
    View parent;
    TextView textView;
    public LoadingScreen(Context context, View parent) {
        // MATCH_PARENT in both directions makes the popup cover the whole window it is shown in.
        super(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_loading_screen, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        this.parent = parent;
        textView = view.findViewById(R.id.loading_purpose);
    }

    public void show(String text)
    {
        textView.setText(text);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}

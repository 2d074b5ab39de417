package brimedex.tech.thryll_organiser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import brimedex.tech.thryll_organiser.R;

/**
 * Shows one image over the whole screen as soon as it is built. The layout holds the ImageView
 * R.id.img_fullscreen and the close button R.id.btn_close; back also closes it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    /** Shows bitmap when given, else loads imageUrl. anchor supplies the window token. */
    public PhotoFullPopupWindow(Context context, @LayoutRes int layout, View anchor,
                                @Nullable String imageUrl, @Nullable Bitmap bitmap) {
        super(LayoutInflater.from(context).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        ImageView image = view.findViewById(R.id.img_fullscreen);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        if (bitmap != null)
            image.setImageBitmap(bitmap);
        else if (imageUrl != null)
            Glide.with(context).load(imageUrl).into(image);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}

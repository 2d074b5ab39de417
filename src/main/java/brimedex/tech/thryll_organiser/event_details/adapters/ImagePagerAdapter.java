/*
 * Pages through a list of image URLs, loading each one into its page through GlideLoader with an
 * empty-photo placeholder. The first bitmap that loads is reported once to the listener. Each
 * loaded bitmap is blurred into the background view when one is set, so the page that finishes
 * last sets the background. A page whose image loaded opens it full screen when tapped, and failed
 * pages get no tap handler.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;

import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.utils.Constants;
import brimedex.tech.thryll_organiser.utils.GlideLoader;
import brimedex.tech.thryll_organiser.utils.PhotoFullPopupWindow;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    RequestManager glide;
    List<String> images;
    ProgressBar loading;
    private int CONTENT_MODE = 0;
    View background;
    private ImageListener listener;
    /**
     * Shared by all pages: it becomes true once a bitmap has been passed to the listener, so later
     * pages don't report again.
     */
    boolean imageSet = false;

    public ImagePagerAdapter(Context context, RequestManager glide, List<String> images) {
        this.context = context;
        this.glide = glide;
        this.images = images;
    }

    public ImagePagerAdapter(Context context, RequestManager glide, List<String> images, ProgressBar loading) {
        this.context = context;
        this.glide = glide;
        this.images = images;
        this.loading = loading;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.event_image, container, false);

        ImageView image = itemView.findViewById(R.id.image_content);

        String url = images.get(position);
        GlideLoader.loadImage(glide, url, loading, R.drawable.empty_photo, image, new GlideLoader.LoadImageCallback() {
            @Override
            public void onImageLoaded(Bitmap imageBmp) {
                // Example: with three URLs that all fail, only the failure on page 2 reports null;
                // if page 0 had loaded first, nothing is reported.
                if (imageBmp == null) {
                    // Report a missing image only once the last page failed and none was loaded
                    if(!imageSet && position == getCount() - 1){
                        if (listener != null)
                            listener.onImageLoaded(null);
                    }

                } else {
                    if (background != null) {
                        // The bitmap is shrunk to 150 by 150 before blurring, so the blur always
                        // works on a small fixed size, whatever the size of the source.
                        background.setBackground(new BitmapDrawable(context.getResources(), Constants.fastblur(Bitmap.createScaledBitmap(imageBmp, 150, 150, false))));
                    }
                    if (!imageSet) {
                        if (listener != null) {
                            // The flag is set only when a listener exists, so an image loaded
                            // before setListener does not stop a later one from being reported.
                            imageSet = true;
                            listener.onImageLoaded(imageBmp);
                        }
                    }
                    image.setOnClickListener(view -> {
                        new PhotoFullPopupWindow(context, R.layout.popup_fullscreen_image, view, null, imageBmp);
                    });
                }
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as the key, so the view can be removed
        // directly, and isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setBackground(View backgroundView) {
        background = backgroundView;
    }

    public interface ImageListener {
        void onImageLoaded(@Nullable Bitmap icon);
    }
}

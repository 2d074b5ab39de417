/*
 * Loads a remote image as a bitmap into an ImageView through the Glide request manager the caller
 * passes, with an optional progress bar and an optional callback. The short overload simply passes
 * no callback. One listener sends both success and failure into a single done step. That step
 * hides the bar and hands the callback the bitmap, or null when the load failed. The placeholder
 * is shown both while loading and as the error image.
 */
package brimedex.tech.thryll_organiser.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideLoader {

    public interface LoadImageCallback {
        /** Gets the loaded bitmap, or null when loading failed. */
        void onImageLoaded(@Nullable Bitmap bitmap);
    }

    public static void loadImage(RequestManager glide, String url, @Nullable ProgressBar loading,
                                 @DrawableRes int placeholder, ImageView target) {
        loadImage(glide, url, loading, placeholder, target, null);
    }

    /**
     * Loads url into target, showing placeholder while loading and on failure. The progress bar,
     * if any, is shown until the load ends.
     */
    public static void loadImage(RequestManager glide, String url, @Nullable ProgressBar loading,
                                 @DrawableRes int placeholder, ImageView target,
                                 @Nullable LoadImageCallback callback) {
        // The bar is shown before the request is built, so it covers the whole load until done
        // hides it.
        if (loading != null)
            loading.setVisibility(View.VISIBLE);
        glide.asBitmap().load(url).placeholder(placeholder).error(placeholder)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> t, boolean isFirstResource) {
                        done(null);
                        // Returning false leaves Glide to put the error drawable into the target;
                        // true would tell Glide the listener had handled the failure itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> t, DataSource dataSource, boolean isFirstResource) {
                        done(resource);
                        // Returning false lets Glide still set the bitmap on the target, so the
                        // callback only observes the result.
                        return false;
                    }

                    private void done(Bitmap bitmap) {
                        if (loading != null)
                            loading.setVisibility(View.GONE);
                        if (callback != null)
                            callback.onImageLoaded(bitmap);
                    }
                })
                .into(target);
    }
}

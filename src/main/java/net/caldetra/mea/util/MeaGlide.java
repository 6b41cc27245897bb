/*
 * Wraps Glide image loading in a builder that takes a context, URL, request options and listener,
 * then loads into an ImageView or a DrawableImageViewTarget. A URL that is null, empty or the
 * literal text "null" skips the request and shows the placeholder from the options directly.
 * Missing options default to ARGB_8888 decoding, and the profile placeholder is tinted with a
 * corporate color from MeaColor.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import net.caldetra.mea.R;

public class MeaGlide {

    private static final String TAG = "MeaGlide";

    /**
     * Set when the profile placeholder was tinted, so the tint can be removed once the real image
     * is ready.
     */
    private boolean mIsPersonPlaceholder = false;

    private Context mContext;
    private String mUrl;
    private RequestOptions mOptions;
    private RequestListener mListener;

    /**
     * Blocks construction without a context; instances come only from with().
     */
    private MeaGlide() {
        throw new RuntimeException("Use singleton access");
    }

    private MeaGlide(Context context) {
        this.mContext = context;
    }

    public static MeaGlide with(Context context) {
        return new MeaGlide(context);
    }

    /**
     * Takes the context from the fragment.
     */
    public static MeaGlide with(Fragment fragment) {
        return new MeaGlide(fragment.getContext());
    }

    public MeaGlide load(String url) {
        this.mUrl = url;
        return this;
    }

    public MeaGlide apply(RequestOptions options) {
        this.mOptions = options;
        return this;
    }

    public MeaGlide listener(RequestListener requestListener) {
        this.mListener = requestListener;
        return this;
    }

    public void into(ImageView imageView) {
        // The literal text "null" is treated like a missing URL.
        if (mUrl != null && !mUrl.isEmpty() && !mUrl.equals("null")) {
            if (mOptions == null) {
                createDefaultRequestOptions();
            }

            // Clears any tint left from an earlier call before a new placeholder is set.
            imageView.clearColorFilter();
            if (mOptions.getPlaceholderId() != 0) {
                // The placeholder is set on the view directly, and the profile placeholder is
                // tinted with the corporate link color.
                imageView.setImageResource(mOptions.getPlaceholderId());
                if (mOptions.getPlaceholderId() == R.drawable.profile_placeholder) {
                    imageView.setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    mIsPersonPlaceholder = true;
                }
            }

            Glide.with(mContext)
                    .load(mUrl)
                    .apply(mOptions)
                    .listener(mListener)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (mListener != null && mListener.onLoadFailed(e, model, target, isFirstResource)) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Removes the placeholder tint so the loaded image shows in its own
                            // colors.
                            if (mIsPersonPlaceholder) {
                                imageView.clearColorFilter();
                            }
                            if (mListener != null && mListener.onResourceReady(resource, model, target, dataSource, isFirstResource)) {
                                return true;
                            }

                            return false;
                        }
                    }).into(imageView);

        } else {
            imageView.clearColorFilter();
            if (mOptions == null) {
                createDefaultRequestOptions();
            }
            if (mOptions.getPlaceholderId() != 0) {
                imageView.setImageResource(mOptions.getPlaceholderId());

                // check for person placeholder
                if (mOptions.getPlaceholderId() == R.drawable.profile_placeholder) {
                    // Without a URL, the profile placeholder is tinted with the corporate
                    // background color instead and drawn on a software layer.
                    imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    imageView.setColorFilter(MeaColor.getInstance().getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // With no placeholder id, the placeholder drawable from the options is shown.
                imageView.setImageDrawable(mOptions.getPlaceholderDrawable());
            }
        }
    }

    public void into(DrawableImageViewTarget target) {
        // Defaults are created before the URL check because both branches read the options.
        if (mOptions == null) {
            createDefaultRequestOptions();
        }

        if (mUrl != null && !mUrl.isEmpty() && !mUrl.equals("null")) {
            Glide.with(mContext)
                .load(mUrl)
                .apply(mOptions)
                .listener(mListener)
                .into(target);
        } else {
            // Without a URL the target gets the placeholder drawable; a placeholder given only as
            // a resource id is not used here.
            target.setDrawable(mOptions.getPlaceholderDrawable());
        }
    }

    public void clear(ImageView imageView) {
        // Cancels any pending load for the view through Glide.
        Glide.with(mContext).clear(imageView);
    }

    /**
     * Used when no options were applied; it sets no placeholder, so the placeholder steps in into
     * are skipped.
     */
    private void createDefaultRequestOptions() {
        mOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888);
    }
}

/*
 * Wraps Glide so callers can put remote URLs, Uris, resource ids and Drawables into an ImageView,
 * or into a View background, with one static call. Several of the URL overloads, and
 * loadWithoutCache, lead into the eight-argument load. That method picks a loading placeholder by
 * ImageType and the kids flag, sets scaling, optional cache bypass and an HTTP timeout, and
 * reports to an OnLoadImageListener. On failure it can post a missing-asset drawable into the same
 * view. Icons by id come from IconsManager with an optional tint. A separate AsyncTask path
 * downloads and decodes a bitmap with HttpURLConnection, outside Glide.
 */
package com.ixnenex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.mivanix.orbitnow.App;
import com.mivanix.orbitnow.R;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;
import com.mivanix.orbitnow.utils.IconsManager;
import com.mivanix.orbitnow.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stateless holder of static helpers. Each call starts a new Glide request, and into(ImageView)
 * makes Glide clear any earlier request still bound to that view.
 */
public class ImageLoader {

    /**
     * 40000 ms, i.e. 40 seconds. Each request below passes it to
     * HttpGlideUrlLoader.TIMEOUT, which only affects images fetched over HTTP by Glide's URL
     * loader.
     */
    private static final int TIME_OUT = 40000;
    public static final String TAG = ImageLoader.class.getClass().getSimpleName();

    /**
     * Centers the whole image inside the view without cropping. No listener or error drawable is
     * set, so a failed load leaves the view without an image.
     */
    public static void loadAndCenterInside(String imgUrl, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions().centerInside()
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(imageView.getContext())
                    .load(imgUrl)
                    .apply(options)
                    .into(imageView);


        } catch (Exception e) {
            // Only exceptions thrown while building or starting the request land here, such as a
            // null view or Glide.with refusing a destroyed Activity. Network and decode failures
            // arrive later through Glide and never reach this catch.
            e.printStackTrace();
        }
    }

    /**
     * override decodes to exactly screenSize.x by screenSize.y, and centerCrop scales the source
     * to cover that box and trims the overflow; a 1080 by 1920 screen gives a 1080 by 1920 result.
     * A null screenSize throws inside the try and is swallowed.
     */
    public static void loadAndCrop(String imgUrl, ImageView imageView, Point screenSize) {
        try {
            RequestOptions options = new RequestOptions().override(screenSize.x, screenSize.y).centerCrop()
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            Glide.with(imageView.getContext())
                    .load(imgUrl)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and decodes outside Glide, so there is no cache, placeholder or Glide timeout. An
     * empty URL or null view returns at once, and in that case the delegate is never called.
     */
    public static void suicideLoad(String bitmapUrl, ImageView imageView, OnLoadImageListener delegate) {
        if (Tools.isNullOrEmpty(bitmapUrl) || imageView == null) {
            return;
        }
        LoadImageTask loadImageTask = new LoadImageTask(imageView, delegate);
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapUrl);

    }

    /**
     * Same as the eight-argument load with showLoading true, so the loading icon for the ImageType
     * shows as placeholder.
     */
    public static void load(@NonNull final String imageUrl, final ImageView imageView, boolean centerCrop, final ImageType imageType, final boolean showMissingAsset, boolean skipCache, final OnLoadImageListener delegate) {
        load(imageUrl, imageView, centerCrop, imageType, showMissingAsset, skipCache, delegate, true);
    }

    /**
     * Example: load(url, view) arrives here with centerCrop false, PORTRAIT, showMissingAsset
     * true, skipCache false, no delegate and showLoading true. The portrait loading icon shows,
     * the image is fit-centered, and a failure brings in the portrait missing asset.
     */
    public static void load(@NonNull final String imageUrl, final ImageView imageView, boolean centerCrop, final ImageType imageType, final boolean showMissingAsset, boolean skipCache, final OnLoadImageListener delegate, boolean showLoading) {
        Drawable loadingDrawable = null;
        // getLoadingImageRes runs before the try, so a null imageType throws out of this method
        // here instead of being caught. With showLoading false the placeholder stays null, so the
        // view is blanked while the request runs.
        if (showLoading) {
            loadingDrawable = getLoadingImageRes(imageType);
        }
        try {
            // A RequestOptions made with new is unlocked, so the later calls on options change
            // this object in place and their return values need not be kept.
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .placeholder(loadingDrawable)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            // The key changes with each millisecond, so two calls within the same millisecond
            // would still share a cache entry.
            if (skipCache) {
                // a changing signature forces a fresh load instead of a cached one
                options.signature(new ObjectKey(System.currentTimeMillis()));
            }
            // Glide keeps one transformation per resource class, so centerCrop or fitCenter here
            // replaces the centerInside set above instead of combining with it.
            if (centerCrop) {
                options.centerCrop();
            } else {
                options.fitCenter();
            }
            // Default DrawableTransitionOptions carry no cross-fade, so the result replaces the
            // placeholder directly.
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
            if (imageType.equals(ImageType.SQUARE)) {
            }
            // The view's context ties the request to that Activity's lifecycle when the context is
            // an Activity, so the request pauses and is cleared along with it.
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .apply(options)
                    .transition(transitionOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Glide rejects starting a new load from inside its RequestListener or
                            // Target callbacks, so the fallback is posted to run after this
                            // callback returns. new Handler() binds to the calling thread's
                            // Looper, the main thread on which Glide delivers these callbacks.
                            new Handler().post(() -> {
                                imageView.clearAnimation();
                                if (showMissingAsset) {
                                    // Goes through load(Drawable, ImageView), which fit-centers
                                    // the drawable. getMissingImageRes picks kids or default
                                    // artwork by ImageType.
                                    ImageLoader.load(getMissingImageRes(imageType), imageView);
                                }
                            });
                            // The delegate hears of the failure at once, before the posted
                            // fallback load has run.
                            if (delegate != null) {
                                delegate.onErrorLoading();
                            }
                            // Returning false lets Glide handle the failure itself. With no error
                            // drawable set, it shows the placeholder again until the posted
                            // fallback replaces it.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Posted so it runs after Glide has set the drawable into the view.
                            new Handler().post(imageView::clearAnimation);
                            if (delegate != null) {
                                delegate.onImageLoaded();
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No RequestOptions are applied, so there is no timeout override and no explicit
     * transformation; into(ImageView) then takes one from the view's scale type. There is no try
     * here, so exceptions from Glide.with reach the caller.
     */
    public static void load(ImageView imageView, String imgUrl, OnLoadImageListener delegate) {
        if(Tools.isNullOrEmpty(imgUrl) || imageView == null){
            return;
        }
        Glide.with(imageView.getContext())
                .load(imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (delegate != null) {
                            delegate.onErrorLoading();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (delegate != null) {
                            delegate.onImageLoaded();
                        }
                        return false;
                    }
                })
                .placeholder(null)
                .into(imageView);
    }

    public static void loadProgressThumbnail(String imgUrl, ImageView imageView, OnLoadImageListener delegate) {
        try {
            RequestOptions options = new RequestOptions().centerInside().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            // A placeholder id of 0 means none, so the view is blanked instead of showing a
            // loading icon while the thumbnail loads.
            options.placeholder(0);
            Glide.with(imageView.getContext())
                    .load(imgUrl)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (delegate != null) {
                                delegate.onErrorLoading();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (delegate != null) {
                                delegate.onImageLoaded();
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the image synchronously without Glide. A Glide request still running for this view is
     * not cancelled and can replace this image when it finishes.
     */
    public static void loadLockedBackground(ImageView imageView, ImageType imageType) {
        int id = getLockedImageRes(imageType);
        imageView.setImageResource(id);
    }

    /**
     * Loads into a View background instead of ImageView content. The signature string joins the
     * cache key: the same string reuses the cached drawable, and a new one makes Glide fetch the
     * same URL again.
     */
    public static void loadBackground(String backgroundUrl, View view, String signature) {
        // One fallback id serves as placeholder, error and failure background.
        int missingAssetResourceId = D.getResourceId("start_background");

        RequestOptions options = new RequestOptions()
                .centerInside()
                .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

        // The CustomTarget below does not override onLoadStarted or onLoadFailed, which do nothing
        // by default, so on failure the listener sets the fallback background itself.
        options.placeholder(missingAssetResourceId)
                .error(missingAssetResourceId);

        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(view.getContext())
                .load(backgroundUrl)
                .apply(options);

        drawableRequestBuilder.signature(new ObjectKey(signature))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Runs before Glide reports the failure to the target. Returning false
                        // then passes it on to the target's empty onLoadFailed.
                        view.setBackgroundResource(missingAssetResourceId);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // setBackground draws the drawable stretched to the view's bounds.
                view.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

    }

    /**
     * Loads a drawable resource id with centerInside, which scales down images larger than the
     * view and never enlarges smaller ones.
     */
    public static void load(int imgRes, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions().centerInside().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            Glide.with(imageView.getContext())
                    .load(imgRes)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(Drawable drawable, int placeholderRes, ImageView imageView) {
        // A null drawable returns at once and leaves the view untouched; otherwise placeholderRes
        // shows until Glide has set the drawable.
        if (drawable == null) {
            return;
        }
        try {
            RequestOptions options = new RequestOptions().centerInside().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            options.placeholder(placeholderRes);

            Glide.with(imageView.getContext())
                    .load(drawable)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGradientImageById(String id, ImageView imageView) {
        // colorHex is null on this path, so no tint is applied, and any color filter left on the
        // view is cleared.
        loadImageById(id, null, true, imageView);
    }

    public static void loadImageById(String id, ImageView imageView) {
        loadImageById(id, null, false, imageView);
    }

    public static void loadImageById(String id, String colorHex, ImageView imageView) {
        loadImageById(id, colorHex, false, imageView);
    }

    /**
     * Example: for an id that IconsManager can supply as a non-SVG drawable, with colorHex given,
     * the tinted drawable is both placeholder and loaded image, and the view also gets a color
     * filter from colorHex. If IconsManager returns null, the resource id is loaded instead.
     */
    private static void loadImageById(String id, String colorHex, boolean isGradient, ImageView imageView) {
        if (Tools.isNullOrEmpty(id)) {
            // An empty id leaves the view as it was.
            return;
        }
        // Resolved up front but only used when IconsManager returns no drawable.
        int iconResourceId = D.getResourceId(id);
        Drawable iconDrawable;
        IconsManager iconsManager = IconsManager.getInstance();
        if (isGradient) {
            // The gradient branch ignores colorHex.
            iconDrawable = iconsManager.getGradientIcon(id);
        } else {
            if (Tools.isNullOrEmpty(colorHex)) {
                iconDrawable = iconsManager.getDrawableIcon(id);
            } else {
                iconDrawable = iconsManager.getDrawableIcon(id, colorHex);
            }
        }
        try {
            RequestOptions options = new RequestOptions().centerInside().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            if (iconDrawable != null) {
                // The drawable is both placeholder and model, so it shows at once and stays shown
                // after the load.
                options.placeholder(iconDrawable);
                // For SVG ids, or when there is no colorHex, the filter is cleared instead, so a
                // filter from an earlier call on a reused view does not remain.
                if (!Tools.isNullOrEmpty(colorHex) && !iconsManager.isSVG(id)) {
                    imageView.setColorFilter(Tools.parseColor(colorHex));
                } else {
                    imageView.clearColorFilter();
                }
                Glide.with(imageView.getContext())
                        .load(iconDrawable)
                        .apply(options)
                        .into(imageView);
            } else {
                options.placeholder(iconResourceId);
                // In this branch colorHex tints the view, but without one any existing color
                // filter is left as it was, unlike the branch above.
                if (!Tools.isNullOrEmpty(colorHex)) {
                    imageView.setColorFilter(Tools.parseColor(colorHex));
                }
                Glide.with(imageView.getContext())
                        .load(iconResourceId)
                        .apply(options)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Drawable getLoadingImageRes(ImageType type) {
        // Tools.isKids() selects the kids artwork set. Both sets map the four ImageTypes the same
        // way.
        if (Tools.isKids()) {
            return getKidsLoadingImageRes(type);
        } else {
            return getDefaultLoadingImageRes(type);
        }
    }

    public static Drawable getMissingImageRes(ImageType type) {
        // Both variants return the "background_locked" drawable for PAGER.
        if (Tools.isKids()) {
            return getKidsMissingImageRes(type);
        } else {
            return getDefaultMissingImageRes(type);
        }
    }

    private static Drawable getDefaultLoadingImageRes(ImageType type) {
        // LANDSCAPE and PAGER share the landscape icon, while PORTRAIT falls through to default
        // with the portrait one. A null type throws NullPointerException from the switch.
        switch (type) {
            case LANDSCAPE:
            case PAGER:
                return IconsManager.getInstance().getDrawableIcon("loading_image_landscape", true);
            case SQUARE:
                return IconsManager.getInstance().getDrawableIcon("loading_image_cover", true);
            case PORTRAIT:
            default:
                return IconsManager.getInstance().getDrawableIcon("loading_image_portrait", true);
        }
    }

    private static Drawable getKidsLoadingImageRes(ImageType type) {
        switch (type) {
            case LANDSCAPE:
            case PAGER:
                return IconsManager.getInstance().getDrawableIcon("kids_loading_image_landscape", true);
            case SQUARE:
                return IconsManager.getInstance().getDrawableIcon("kids_loading_image_cover", true);
            case PORTRAIT:
            default:
                return IconsManager.getInstance().getDrawableIcon("kids_loading_image_portrait", true);
        }
    }

    private static Drawable getDefaultMissingImageRes(ImageType type) {
        // LANDSCAPE, SQUARE and PORTRAIT go through IconsManager.getMissingAssets, while PAGER
        // uses getDrawableIcon with the locked background.
        switch (type) {
            case LANDSCAPE:
                return IconsManager.getInstance().getMissingAssets("missing_image_landscape", true);
            case PAGER:
                return IconsManager.getInstance().getDrawableIcon("background_locked", true);
            case SQUARE:
                return IconsManager.getInstance().getMissingAssets("missing_image_cover", true);
            case PORTRAIT:
            default:
                return IconsManager.getInstance().getMissingAssets("missing_image_portrait", true);
        }
    }

    private static Drawable getKidsMissingImageRes(ImageType type) {
        // Unlike the default set, every case here comes from getDrawableIcon.
        switch (type) {
            case LANDSCAPE:
                return IconsManager.getInstance().getDrawableIcon("kids_missing_image_landscape", true);
            case PAGER:
                return IconsManager.getInstance().getDrawableIcon("background_locked", true);
            case SQUARE:
                return IconsManager.getInstance().getDrawableIcon("kids_missing_image_cover", true);
            case PORTRAIT:
            default:
                return IconsManager.getInstance().getDrawableIcon("kids_missing_image_portrait", true);
        }
    }

    private static int getLockedImageRes(ImageType type) {
        // Only LANDSCAPE gets the landscape image; PORTRAIT, SQUARE and PAGER all get the portrait
        // one.
        if (type == ImageType.LANDSCAPE) {
            return D.getResourceId("img_locked_landscape");
        }
        return D.getResourceId("img_locked_portrait");
    }

    public static void load(@NonNull final String imageUrl, final ImageView imageView, boolean centerCrop, final ImageType imageType) {
        // Shorthand with showMissingAsset true, cache kept and no delegate.
        ImageLoader.load(imageUrl, imageView, centerCrop, imageType, true, false, null);
    }

    public static void load(String imageUrl, ImageView imageView, ImageType imageType) {
        ImageLoader.load(imageUrl, imageView, false, imageType, true, false, null);

    }

    public static void load(@NonNull final String imageUrl, final ImageView imageView) {
        // Defaults to PORTRAIT with fit-centering and the portrait missing asset on failure.
        ImageLoader.load(imageUrl, imageView, false, ImageType.PORTRAIT, true, false, null);
    }

    public static void load(@NonNull final String imageUrl, final ImageView imageView, OnLoadImageListener delegate) {
        ImageLoader.load(imageUrl, imageView, false, ImageType.PORTRAIT, true, false, delegate);
    }

    public static void loadWithPriority(@NonNull final String imageUrl, final ImageView imageView, final boolean showMissingAsset, final ImageType imageType, final OnLoadImageListener delegate) {
        // Defaults the priority to HIGH.
        loadWithPriority(imageUrl, imageView, showMissingAsset, imageType, delegate, Priority.HIGH);
    }

    public static void loadWithPriority(@NonNull final String imageUrl, final ImageView imageView, final boolean showMissingAsset, final ImageType imageType, final OnLoadImageListener delegate, Priority priority) {
        // Keeps the loading placeholder.
        loadWithPriority(imageUrl, imageView, showMissingAsset, imageType, delegate, priority, false);
    }

    /**
     * Like the main load, but it always fit-centers, never skips the cache, and sets a Priority,
     * which orders how Glide starts queued requests. getLoadingImageRes runs before noPlaceHolder
     * is checked, so a null imageType still throws before the try.
     */
    public static void loadWithPriority(@NonNull final String imageUrl, final ImageView imageView, final boolean showMissingAsset, final ImageType imageType, final OnLoadImageListener delegate, Priority priority, boolean noPlaceHolder) {
        Drawable loadingDrawable = getLoadingImageRes(imageType);
        if (noPlaceHolder) {
            loadingDrawable = null;
        }
        try {
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .placeholder(loadingDrawable)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            // fitCenter replaces centerInside, so images smaller than the view are scaled up to
            // fit.
            options.fitCenter();
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();
            if (imageType.equals(ImageType.SQUARE)) {
            }
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .apply(options)
                    .transition(transitionOptions)
                    .priority(priority)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Posted for the same reason as in load: Glide rejects new loads
                            // started inside its callbacks.
                            new Handler().post(() -> {
                                imageView.clearAnimation();
                                if (showMissingAsset) {
                                    ImageLoader.load(getMissingImageRes(imageType), imageView);
                                }
                            });
                            if (delegate != null) {
                                delegate.onErrorLoading();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            new Handler().post(imageView::clearAnimation);
                            if (delegate != null) {
                                delegate.onImageLoaded();
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(@NonNull final String imageUrl, final ImageView imageView, final boolean showMissingAsset, final ImageType imageType, final OnLoadImageListener delegate) {
        // Shorthand that keeps the loading placeholder.
        load(imageUrl, imageView, showMissingAsset, imageType, delegate, true);
    }

    public static void load(@NonNull final String imageUrl, final ImageView imageView, final boolean showMissingAsset, final ImageType imageType, final OnLoadImageListener delegate, boolean showLoading) {
        // Leads into the main load with centerCrop false and skipCache false.
        load(imageUrl, imageView, false, imageType, showMissingAsset, false, delegate, showLoading);
    }

    public static void load(Uri imageUri, ImageView imageView) {
        try {
            // No transformation is set, so the ImageView's scale type decides scaling. ic_loading
            // shows while loading, and ic_missing shows if the Uri fails.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.ic_missing)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            options.placeholder(R.drawable.ic_loading);

            Glide.with(imageView.getContext())
                    .load(imageUri)
                    .apply(options)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(Drawable drawable, ImageView imageView) {
        try {
            // fitCenter replaces centerInside, so the drawable is scaled up or down to fit. The
            // missing-asset fallbacks use this path.
            RequestOptions options = new RequestOptions().centerInside().fitCenter().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            Glide.with(imageView.getContext())
                    .load(drawable)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadMissingAsset(ImageType imageType, ImageView imageView) {
        // Shows the missing asset for imageType at once, without a failed request first.
        ImageLoader.load(getMissingImageRes(imageType), imageView);
    }

    /**
     * Load images using Glide
     */
    public static void loadWithGlide(String imageUrl, ImageView imageView) {
        // Plain options: no timeout override, no placeholder or error, and scaling taken from the
        // view's scale type.
        RequestOptions options = new RequestOptions();

        Glide.with(imageView.getContext())
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    public static void loadWithGlide(String imageUrl, int missingAssetResourceId, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions().centerCrop().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            options.placeholder(missingAssetResourceId)
                    .error(missingAssetResourceId);

            // The application context means the request is not tied to an Activity lifecycle and
            // keeps running after the screen goes away.
            Glide.with(App.sharedInstance.getApplicationContext())
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load image using Glide
     */
    public static void load(String imageUrl, int missingAssetResourceId, ImageView imageView) {
        try {
            // The same id serves as placeholder and error, with no transformation.
            RequestOptions options = new RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);

            options.placeholder(missingAssetResourceId)
                    .error(missingAssetResourceId);

            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load a GIF image file stored remotely into an image view
     *
     * @param imageUrl  GIF url
     * @param imageView destination image view
     */
    public static void loadGIF(String imageUrl, ImageView imageView) {
        try {
            // asGif makes Glide decode only GIF data, so a non-GIF response fails the request.
            GlideUrl glideUrl = new GlideUrl(imageUrl);
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(null)
                    .error(null)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            // setDefaultRequestOptions replaces the defaults of the application-wide
            // RequestManager, so these options also apply to later requests made through that
            // manager.
            Glide.with(App.sharedInstance.getApplicationContext())
                    .setDefaultRequestOptions(options)
                    .asGif()
                    .load(glideUrl)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            // e may be null, so only a non-null exception is logged, with the URL
                            // first.
                            if (e != null) {
                                Logger.d(TAG, imageUrl);
                                Logger.e(TAG, e.getMessage());
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load a GIF image file stored locally into an image view
     *
     * @param resourceId GIF resource
     * @param imageView  destination image view
     */
    public static void loadGIF(int resourceId, ImageView imageView) {
        // Passes no placeholder.
        loadGIF(resourceId, null, imageView);
    }

    public static void loadGIF(int resourceId, Integer placeHolder, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .error(null)
                    .set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
            // Only a non-null placeHolder sets a placeholder id.
            if (placeHolder != null) {
                options.placeholder(placeHolder);
            }

            // These defaults replace any that the URL variant of loadGIF set on the same shared
            // manager, so the last caller's options win.
            Glide.with(App.sharedInstance.getApplicationContext())
                    .setDefaultRequestOptions(options)
                    .asGif()
                    .load(resourceId)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Set before returning false, so the drawable Glide starts in the view
                            // loops without end instead of following the GIF's own loop count.
                            resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadWithoutCache(@NonNull String imageUrl, final ImageView imageView, boolean centerCrop, final ImageType imageType) {
        // skipCache true gives each call a fresh signature, so cached copies are bypassed.
        ImageLoader.load(imageUrl, imageView, centerCrop, imageType, true, true, null);
    }

    /**
     * Holds the view and delegate for one download. doInBackground runs on a pool thread, and
     * onPostExecute runs back on the main thread.
     */
    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        private final ImageView imageView;
        OnLoadImageListener delegate;

        public LoadImageTask(ImageView imageView, OnLoadImageListener delegate) {
            this.imageView = imageView;
            this.delegate = delegate;
        }


        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only the first argument is used; suicideLoad passes exactly one URL.
            String imageUrl = strings[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode. The delegate still gets
                // onImageLoaded in that case, and onPostExecute leaves the view unchanged.
                bitmap = BitmapFactory.decodeStream(input);
                // Called on this background thread before onPostExecute sets the bitmap, so a
                // delegate that touches views must switch to the main thread itself.
                if (delegate != null) {
                    delegate.onImageLoaded();
                }
            } catch (Exception e) {
                // Any exception, from URL parsing through reading, lands here. bitmap stays null,
                // so nothing is set on the view.
                e.printStackTrace();
                if (delegate != null) {
                    delegate.onErrorLoading();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves whatever the view already shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * PAGER shares the landscape loading art but gets the locked background when missing.
     */
    public enum ImageType {
        LANDSCAPE,
        PORTRAIT,
        SQUARE,
        PAGER
    }

    /**
     * On the Glide paths at most one of the two fires per load, and neither fires if the request
     * is cleared first. On the AsyncTask path they run on a worker thread.
     */
    public interface OnLoadImageListener {
        void onImageLoaded();

        void onErrorLoading();

    }
}

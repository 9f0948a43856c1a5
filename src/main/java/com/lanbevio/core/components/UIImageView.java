/*
 * Wraps one ImageView that fills the component and loads content into it from several sources: SVG
 * markup that is themed and rendered to a PictureDrawable, URLs and named sources through
 * ImageLoader, and Android resource ids. URL loads are posted to the UI thread and report back
 * through the overridable onLoadSucceeded and onError hooks. Other methods set the icon's scale
 * type, colour filter and gradient background, and the component's own tiled background.
 */
package com.lanbevio.core.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.util.Size;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.RequestOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.backend.managers.BackendProxy;
import com.mivanix.orbitnow.defines.D;
import com.ixnenex.network.ImageLoader;

import org.json.JSONObject;

public class UIImageView extends UIComponent {
    public ImageView mIcon;
    /**
     * Passed to Glide as the HttpGlideUrlLoader timeout, which Glide reads in milliseconds, so
     * this is 40 seconds.
     */
    private static final int TIME_OUT = 40000;

    public UIImageView(Context context) {
        super(context);
    }

    @Override
    protected UIComponent init(Context context) {
        super.init(context);
        // mIcon is created here, centred and filling the parent, until setImageSize replaces these
        // params.
        mIcon = new ImageView(context);
        addView(mIcon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mIcon.setLayoutParams(lp);
        return this;
    }

    public void setImageSize(int width, int height, int gravity) {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = gravity;
        mIcon.setLayoutParams(lp);
    }

    public void setSVG(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so objects without an extension of
        // "svg" (in any case) are ignored and the image stays as it was.
        if (jsonObject.optString("extension").equalsIgnoreCase("svg")) {
            setSVG(jsonObject.optString("value"));
        }
    }

    public void setSVG(String svg) {
        if (Tools.isNullOrEmpty(svg))
            return;
        // The markup is themed before it is parsed, so the rendered colours follow the current
        // theme; null or empty input has already returned and leaves the current image.
        svg = BackendProxy.getInstance().mThemeManager.applyTheme(svg);
        // With no size the SVG renders at its own document size; on a parse error convertSvg
        // returns null, and that null becomes the Glide model.
        Drawable picture = convertSvg(svg, null);
        RequestOptions options = new RequestOptions().centerInside().set(HttpGlideUrlLoader.TIMEOUT, TIME_OUT);
        Glide.with(getContext()).load(picture).apply(options).into(mIcon);

    }

    /**
     * Parses the markup with AndroidSVG and renders it to a Picture wrapped in a PictureDrawable,
     * returning null when parsing throws. When a size is given, a missing document width or height
     * (reported as -1) is filled from it first, e.g. an SVG with only a viewBox and a size of 120
     * by 60 renders as a 120 by 60 px picture.
     */
    protected Drawable convertSvg(String svg, Size size) {

        Drawable drawable = null;
        try {
            SVG theSVG = SVG.getFromString(svg);

            RectF viewBox = theSVG.getDocumentViewBox();
            float svgWidth = theSVG.getDocumentWidth();
            float svgHeight = theSVG.getDocumentHeight();
            if (size != null) {
                float targetWidth = size.getWidth();
                float targetHeight = size.getHeight();


                if (svgHeight == -1) {
                    theSVG.setDocumentHeight(size.getHeight());
                }

                if (svgWidth == -1) {
                    theSVG.setDocumentWidth(size.getWidth());
                }

                svgWidth = theSVG.getDocumentWidth();
                svgHeight = theSVG.getDocumentHeight();

                float newRatio = size.getWidth() * 1f / (size.getHeight() * 1f);
                float svgRatio = svgWidth / svgHeight;


                if (newRatio != svgRatio) {
                    svgWidth = svgRatio * Tools.dpToPx(D.NAV_BAR_HEIGHT);
                }


                drawable = new PictureDrawable(theSVG.renderToPicture());
            } else {

                drawable = new PictureDrawable(theSVG.renderToPicture());
            }


        } catch (SVGParseException svgParseException) {
            svgParseException.printStackTrace();
        }
        return drawable;
    }

    public void setImageResource(final String source) {

       runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadWithGlide(source, mIcon);
            }
        });
    }

    public void loadUrl(final String source, boolean enableOtherLoader) {
        // Runs on the UI thread and forwards the listener results to onLoadSucceeded and onError,
        // so subclasses react by overriding those hooks instead of passing a callback.
        runOnUiThread(() -> ImageLoader.load(source, getIcon(), enableOtherLoader, ImageLoader.ImageType.LANDSCAPE, false, false, new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                UIImageView.this.onLoadSucceeded();
            }

            @Override
            public void onErrorLoading() {
                UIImageView.this.onError();

            }
        }, false));
    }

    public void loadUrl(String source) {
        runOnUiThread(() -> ImageLoader.load(source, getIcon(), true, ImageLoader.ImageType.LANDSCAPE, new ImageLoader.OnLoadImageListener() {
            @Override
            public void onImageLoaded() {
                UIImageView.this.onLoadSucceeded();
            }

            @Override
            public void onErrorLoading() {
                UIImageView.this.onError();

            }
        }, false));
    }

    /**
     * Empty hooks that subclasses override to react to loadUrl results.
     */
    public void onLoadSucceeded() {
    }

    public void onError() {
    }

    /**
     * Unlike the single-argument overload, this is not posted to the UI thread and runs on
     * whichever thread calls it.
     */
    public void setImageResource(String source, int resource) {
        ImageLoader.loadWithGlide(source, resource, mIcon);
    }

    public void unload() {
        // Clears any pending or finished Glide request for the icon, which cancels an in-flight
        // load and releases its resource.
        Glide.with(getContext()).clear(mIcon);
    }

    public void setImageResource(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setFilterColor(int color) {
        mIcon.setColorFilter(color);
    }

    public void setImageColorFilter(int color) {
        mIcon.setColorFilter(color);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * "cover" crops to fill, "fit_center" scales to fit, and "contain" or any other string keeps
     * CENTER_INSIDE; a null argument throws because a switch on a String dereferences it.
     */
    public void setBackgroundSize(String backgroundSize) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        switch (backgroundSize) {
            case "cover":
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case "fit_center":
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case "contain":
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
        }
        getIcon().setScaleType(scaleType);
    }

    public void setGradientBackground(String firstColor, float ofs, String secondColor, float ofs2) {

        int[] colors = {Tools.parseColor(firstColor), Tools.parseColor(secondColor)};
        float[] offset = {ofs, ofs2};

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Per-colour offsets need the API 29 setColors(int[], float[]) overload; on older devices
        // the two colours spread evenly from top to bottom and ofs and ofs2 are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            gd.setColors(colors, offset);
        }
        getIcon().setBackground(gd);

    }

    /**
     * Decodes the resource and tiles it in both directions as the background of this component,
     * not of mIcon, so it shows behind and around the icon.
     */
    public void setRepeatedBackground(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Paint p = new Paint();
        p.setShader(bitmapShader);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        setBackground(drawable);
    }

    public void setContentAlignment(String alignment) {
    }

    public void setBackgroundPosition(String position) {
    }
}

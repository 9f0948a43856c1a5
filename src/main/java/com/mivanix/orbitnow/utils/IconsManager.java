/*
 * Turns a JSON list of named icon assets, each either SVG text or a base64 image, into Drawables
 * and hands them out by name. Two static maps are shared by all callers: mAssets keeps the raw
 * JSON entry for each name, and mDrawableAssets caches decoded drawables. The drawable cache is
 * keyed by the plain name and also by derived names for tinted and recolored variants. setAssets
 * fills both maps. The getters read the cache first and otherwise rebuild a variant from the
 * stored SVG text by swapping fixed color strings. When asked, they fall back to a bundled
 * resource looked up through D.
 */
package com.mivanix.orbitnow.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Base64;
import android.util.Size;

import androidx.appcompat.content.res.AppCompatResources;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.mivanix.orbitnow.MyApplication;
import com.mivanix.orbitnow.Tools;
import com.mivanix.orbitnow.defines.D;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconsManager
{
    private static final IconsManager instance = new IconsManager();
    public final String TAG = this.getClass().getName();
    /**
     * Both maps are static and are set to null by clearAll. getInstance and setAssets recreate
     * them, so code should reach them through getInstance after a clear.
     */
    protected static HashMap<String, JSONObject> mAssets;
    protected static HashMap<String, Drawable> mDrawableAssets;

    /**
     * Recreates any map that clearAll set to null before returning the single shared instance.
     */
    public static IconsManager getInstance()
    {
        if (mAssets == null)
            mAssets = new HashMap<>();

        if (mDrawableAssets == null)
            mDrawableAssets = new HashMap<>();
        return instance;
    }

    public void setAssets(JSONArray assets)
    {
        if (assets == null)
            return;

        // The old contents are dropped before new maps are built, so a call replaces the whole
        // asset set rather than merging into it.
        clearAll();

        IconsManager.mAssets = new HashMap<>();
        IconsManager.mDrawableAssets = new HashMap<>();
        // An entry is skipped unless it has a non-empty name, value and extension. When
        // D.resourceMap exists, its name must also be one of that map's keys.
        for (int i = 0; i < assets.length(); i++)
        {
            JSONObject object = assets.optJSONObject(i);
            if (object == null || !object.has("name"))
                continue;

            String name = object.optString("name");
            if (Tools.isNullOrEmpty(name))
                continue;

            if (!object.has("value"))
                continue;

            String value = object.optString("value");
            if (Tools.isNullOrEmpty(value))
                continue;

            if (!object.has("extension"))
                continue;

            String extension = object.optString("extension");
            if (Tools.isNullOrEmpty(extension))
                continue;

            if (D.resourceMap != null)
            {
                if (!D.resourceMap.containsKey(name))
                    continue;
            }


            // The first entry with a given name wins, and later duplicates leave both maps
            // unchanged. The JSON is stored even when conversion fails, so isSVG and tint can find
            // a name that has no cached drawable.
            if (!IconsManager.mAssets.containsKey(name))
                IconsManager.mAssets.put(name, object);

            Drawable drawable = null;
            if (extension.equalsIgnoreCase("svg"))
            {
                // The entry named secondary_logo is the only one rendered with the size from
                // D.getSecondaryLogoSize(); every other SVG uses its own document size.
                if (name.equalsIgnoreCase("secondary_logo"))
                    drawable = convertSvg(value, D.getSecondaryLogoSize());
                else
                    drawable = convertSvg(value);
            }
            else
            {
                drawable = convertBase64(value, extension);
            }

            if (drawable != null && !IconsManager.mDrawableAssets.containsKey(name))
                IconsManager.mDrawableAssets.put(name, drawable);
        }
    }

    protected Drawable convertSvg(String assets)
    {
        return convertSvg(assets,null);
    }


    /**
     * Renders an SVG string to a PictureDrawable. A parse failure returns null instead of
     * throwing.
     */
    protected Drawable convertSvg(String assets, Size sizeRatio)
    {
        try
        {
            SVG svg = SVG.getFromString(assets);

            svg.getDocumentViewBox();
            float documentWidth = svg.getDocumentWidth();
            float documentHeight = svg.getDocumentHeight();
            if (sizeRatio != null)
            {
                int hSizeRatio = sizeRatio.getHeight();
                int wSizeRatio = sizeRatio.getWidth();

                // The library reports -1 when the SVG has no width or height attribute. In that
                // case the missing side is taken from sizeRatio, so the picture has a definite
                // size.
                if (documentHeight == -1) svg.setDocumentHeight(sizeRatio.getHeight());
                if (documentWidth == -1) svg.setDocumentWidth(sizeRatio.getWidth());

                float currentSizeRatio = sizeRatio.getWidth() * 1.0f / (sizeRatio.getHeight() * 1.0f);
                float currentRatio = svg.getDocumentWidth() / svg.getDocumentHeight();
                if (currentSizeRatio != currentRatio)
                {
                    float heightRatio = currentRatio;
                    int finalHeight = Math.round(heightRatio * Tools.dpToPx(D.NAV_BAR_HEIGHT));
                }

                return new PictureDrawable(svg.renderToPicture());
            } else
            {
                return new PictureDrawable(svg.renderToPicture());
            }
        } catch (SVGParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Renders at the exact width and height given, ignoring the document's own size.
     */
    protected Drawable convertSvg(String assets, int width, int height)
    {
        try
        {
            SVG svg = SVG.getFromString(assets);
            return new PictureDrawable(svg.renderToPicture(width,height));
        } catch (SVGParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    protected Drawable convertBase64(String assets, String extension)
    {
        try
        {
            if (Tools.isNullOrEmpty(assets))
                return null;

            // For extension png the header is data:image/png;base64,. When the value contains it,
            // that many leading characters are cut off so that only the base64 payload is decoded.
            String prefixHeader = "data:image/" + extension + ";base64,";
            if (assets.contains(prefixHeader))
            {
                assets = assets.substring(prefixHeader.length());
            }

            // Any exception raised during decoding, such as malformed base64, is caught below and
            // turns into a null result.
            byte[] decodedString = Base64.decode(assets, Base64.DEFAULT);
            return new BitmapDrawable(MyApplication.sharedInstance.getResources(), BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public Drawable getDrawableIcon(String name)
    {
        return getDrawableIcon(name, null, false);
    }

    public Drawable getDrawableIcon(String name, String colorHex)
    {
        return getDrawableIcon(name, colorHex, false);
    }

    public Drawable getDrawableIcon(String name, boolean forceDefault)
    {
        return getDrawableIcon(name, null, forceDefault);
    }

    /**
     * An empty name can only yield the bundled default. A color sends the lookup through tint.
     * Without a color, the cached drawable is returned, falling back to the bundled resource only
     * when forceDefault is set.
     */
    public Drawable getDrawableIcon(String name, String colorHex, boolean forceDefault)
    {
        Drawable result = null;
        if (Tools.isNullOrEmpty(name))
        {
            if (forceDefault)
                result = getDefaultIcon(name);

            return result;
        }

        if (!Tools.isNullOrEmpty(colorHex))
        {
            result = tint(name, colorHex, forceDefault);
        } else
        {
            if (mDrawableAssets.containsKey(name))
                return mDrawableAssets.get(name);

            if (forceDefault)
                result = getDefaultIcon(name);
        }

        return result;
    }

    protected Drawable getDefaultIcon(String name)
    {
        // An id of 0 means D knows no bundled resource for the name, so null is returned.
        int id = D.getResourceId(name);
        if (id != 0)
            return AppCompatResources.getDrawable(MyApplication.sharedInstance, id);

        return null;
    }

    protected Drawable tint(String name, String colorHex, boolean forceDefault)
    {
        if (name == null || Tools.isNullOrEmpty(colorHex))
        {
            if (forceDefault)
                return getDefaultIcon(name);

            return null;
        }
        boolean isToSecondry;
        // Each name and color pair gets its own cache key, for example home with #FF0000 becomes
        // home_tint_#FF0000. A repeat call therefore returns the same drawable without parsing
        // again.
        String tintedName = name + "_tint_" + colorHex;
        if (mDrawableAssets.containsKey(tintedName))
            return mDrawableAssets.get(tintedName);


        if (mAssets == null || !mAssets.containsKey(name))
        {
            if (forceDefault)
                return getDefaultIcon(name);

            return null;
        }

        // Only the icon named plus has its #2AFFE2 text recolored. Every other SVG has its #FFFFFF
        // text replaced. The match is exact and case-sensitive, so #ffffff written in lowercase is
        // left unchanged.
        isToSecondry = name.equalsIgnoreCase("plus");
        JSONObject object = mAssets.get(name);
        if (object == null)
        {
            if (forceDefault)
                return getDefaultIcon(name);

            return null;
        }

        String extension = object.optString("extension");
        if (extension.equalsIgnoreCase("svg"))
        {
            //svg
            String asset = object.optString("value");
            Drawable drawable;
            if (isToSecondry)
            {
                String primaryColor = "#2AFFE2";
                asset = asset.replaceAll(primaryColor, colorHex);
                drawable = convertSvg(asset);
            } else
            {
                String primaryColor = "#FFFFFF";
                asset = asset.replaceAll(primaryColor, colorHex);
                drawable = convertSvg(asset);
            }

            // The result is cached even when it is null, so a color whose SVG fails to parse is
            // not tried again.
            mDrawableAssets.put(tintedName, drawable);

            return drawable;
        } else
        {
            // Icons that are not SVG cannot be recolored, so the untinted cached drawable is
            // returned instead.
            if (mDrawableAssets.containsKey(name))
                return mDrawableAssets.get(name);

            if (forceDefault)
                return getDefaultIcon(name);
        }

        return null;
    }


    public Drawable getGradientIcon(String name)
    {

        if (mAssets == null)
            return null;

        if (mDrawableAssets == null)
            return null;

        // This key is also used by getMissingAssets. For a given name, whichever of the two
        // methods runs first fills the entry that both then return.
        String tintedName = name + "_tinted";
        if (mDrawableAssets.containsKey(tintedName))
        {
            return mDrawableAssets.get(tintedName);
        }

        JSONObject object = mAssets.get(name);

        if (object == null)
            return null;

        String extension = object.optString("extension");
        if (extension.equalsIgnoreCase("svg"))
        {
            //svg
            String asset = object.optString("value");
            // Three fixed color strings in the SVG are swapped for theme colors from ColorManager.
            // Kids mode draws on the kids palette, and otherwise the default palette is used.
            if (Tools.isKids())
            {
                asset = asset.replace("#2AFFE2", ColorManager.getInstance().getHexKidsPrimaryLight());
                asset = asset.replace("#0BB2BF", ColorManager.getInstance().getHexKidsPrimaryDefault());
                asset = asset.replace("#7F0CB2", ColorManager.getInstance().getHexKidsSecondaryDefault());
            } else
            {
                asset = asset.replace("#2AFFE2", ColorManager.getInstance().getHexPrimaryDefault());
                asset = asset.replace("#0BB2BF", ColorManager.getInstance().getHexPrimaryDark());
                asset = asset.replace("#7F0CB2", ColorManager.getInstance().getHexSecondaryDefault());
            }

            Drawable drawable = convertSvg(asset);
            // Unlike tint, this method caches only a successful render, so a failed one is tried
            // again on the next call.
            if (drawable != null)
                mDrawableAssets.put(tintedName, drawable);

            return drawable;
        } else
        {
            // Icons that are not SVG are returned unchanged from the plain-name cache, which may
            // hold nothing for the name.
            return mDrawableAssets.get(name);
        }
    }


    public Drawable getMissingAssets(String name, boolean forceDefault)
    {

        if (mAssets == null)
            return null;

        if (mDrawableAssets == null)
            return null;

        String tintedName = name + "_tinted";
        if (mDrawableAssets.containsKey(tintedName))
        {
            return mDrawableAssets.get(tintedName);
        }

        JSONObject object = mAssets.get(name);

        if (object == null)
        {
            if (forceDefault)
                return getDefaultIcon(name);

            return null;
        }

        String extension = object.optString("extension");
        if (extension.equalsIgnoreCase("svg"))
        {
            //svg
            String asset = object.optString("value");
            // Recolors two other fixed color strings. Kids mode uses the kids palette; otherwise
            // the colors come from the missing-asset background and the dark secondary color.
            if (Tools.isKids())
            {
                asset = asset.replaceAll("#2F0155", ColorManager.getInstance().getHexKidsSecondaryDefault());
                asset = asset.replaceAll("#58057C", ColorManager.getInstance().getHexKidsPrimaryDefault());
            } else
            {
                asset = asset.replaceAll("#2F0155", ColorManager.getInstance().getHexMissingAssetsBackground());
                asset = asset.replaceAll("#58057C", ColorManager.getInstance().getHexSecondaryDark());
            }

            Drawable drawable = convertSvg(asset);
            if (drawable != null)
                mDrawableAssets.put(tintedName, drawable);

            return drawable;
        } else
        {
            return mDrawableAssets.get(name);
        }
    }

    /**
     * Reads the extension from the stored JSON, so it answers even for a name whose drawable
     * failed to convert.
     */
    public boolean isSVG(String name)
    {
        if (mAssets == null || Tools.isNullOrEmpty(name))
            return false;

        if (!mAssets.containsKey(name))
            return false;

        JSONObject object = mAssets.get(name);
        if (object == null)
            return false;

        String extension = object.optString("extension");
        return extension.equalsIgnoreCase("svg");
    }

    /**
     * Remove all data in this manager
     */
    public void clearAll()
    {
        // After this, any getter that reads the maps directly needs getInstance or setAssets to
        // run first so the maps are rebuilt.
        if (mAssets != null)
        {
            mAssets.clear();
            mAssets = null;
        }

        if (mDrawableAssets != null)
        {
            mDrawableAssets.clear();
            mDrawableAssets = null;
        }
    }
}

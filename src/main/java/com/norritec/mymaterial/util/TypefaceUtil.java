/*
 * Resolves a font name to a Typeface. Names prefixed "asset:" load that file from the app's assets
 * once and cache it in a static map. Any other name, including null, goes to Typeface.create with
 * the given style.
 */
package com.norritec.mymaterial.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceUtil {

    private static final String PREFIX_ASSET = "asset:";

    /**
     * Keyed by the full prefixed name and touched only inside a block synchronized on the map
     * itself, so concurrent callers load each asset at most once.
     */
    private static final HashMap<String, Typeface> sCachedFonts = new HashMap<>();

    private TypefaceUtil() { }

    public static Typeface load(Context context, String fileName, int style) {
        if (fileName != null) {
            if (fileName.startsWith(PREFIX_ASSET)) {
                synchronized (sCachedFonts) {
                    try {
                        if (!sCachedFonts.containsKey(fileName)) {
                            Typeface t = Typeface.createFromAsset(context.getAssets(),
                                    fileName.substring(PREFIX_ASSET.length()));
                            sCachedFonts.put(fileName, t);
                            return t;
                        } else {
                            return sCachedFonts.get(fileName);
                        }
                    } catch (Exception ignored) {}
                    // Reached only when loading throws; nothing is cached then, so a later call
                    // tries the asset again.
                    return Typeface.DEFAULT;
                }
            } else {
                return Typeface.create(fileName, style);
            }
        }

        return Typeface.create(fileName, style);
    }


}

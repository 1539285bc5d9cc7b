package net.gartavo.sharedLib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class TypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

    private Typeface mTypeface;

    /**
     * Load the {@link Typeface} and apply to a {@link android.text.Spannable}.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        // The asset path is the cache key. A missing asset makes createFromAsset throw.
        mTypeface = sTypefaceCache.get(typefaceName);

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), typefaceName);

            // Cache the loaded Typeface
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    public TypefaceSpan(Context context, Typeface typeFaceObject) {
        // Keyed by toString(). Typefaces with the same string share one entry, and the first one
        // cached is the one used.
        mTypeface = sTypefaceCache.get(typeFaceObject.toString()); // hope there is a valid toString() method.

        if (mTypeface == null) {
            mTypeface = typeFaceObject;

            // Cache the loaded Typeface
            sTypefaceCache.put(typeFaceObject.toString(), mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Applied in both measure and draw so the layout width matches the drawn glyphs.
        p.setTypeface(mTypeface);

        // Enable subpixel text rendering
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        // Enable subpixel text rendering
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}

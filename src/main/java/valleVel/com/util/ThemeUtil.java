package valleVel.com.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Theme utils
 */
public class ThemeUtil {

    /**
     * Get a color attribute from the selected theme
     * @param context {@link Context}
     * @param attribute attribute to resolve
     * @return resolved color, black if not set
     */
    public static int getColorFromAttribute(Context context, int attribute){
        int[] attrs = {
                attribute
        };

        // Resolves against the user's selected theme, not the theme of the given context.
        TypedArray ta = context.obtainStyledAttributes(Utils.INSTANCE.getSelectedTheme(context), attrs);
        // Falls back to black when the attribute is missing from the theme.
        int resource = ta.getColor(0, Color.BLACK);
        // The TypedArray must not be used after recycle, so the color is read first.
        ta.recycle();
        return resource;
    }


}

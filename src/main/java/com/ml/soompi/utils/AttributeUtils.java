/*
 * Resolves the theme's actionBarSize attribute to pixels using the display metrics, returning -1
 * when the theme does not resolve it.
 */
package com.ml.soompi.utils;

import android.content.Context;
import android.util.TypedValue;

public class AttributeUtils {

    public static int getActionBarHeight(Context context) {
        int result = -1;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return result;
    }
}

/*
 * Looks up resources by name in the calling app's own package, turning a name and type into an id
 * and, for drawables, into a Drawable.
 */
package com.zennotec.happ.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtil {

    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return getResourceId(context, drawableName, "drawable");
    }

    public static Drawable getDrawable(Context context, String drawableName) {
        int id = getDrawableId(context, drawableName);
        // getIdentifier gives 0 when no resource matches, so an unknown name yields null.
        if (id != 0) {
            return context.getDrawable(id);
        }
        return null;
    }
}

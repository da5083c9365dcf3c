/*
 * Checks whether an integer resource id resolves in the given context's resources.
 */
package com.cyratra.android.plus.common;

import android.content.Context;

public class ResourcesUtil {

    /**
     * @return whether the resource id resolves to an existing resource
     */
    public static boolean isResourceValid(Context context, int resourceId){
        boolean validResourceId = false;
        if(context!=null) {
            try {
                // Unknown ids make getResourceName throw; the exception is swallowed, leaving
                // false, as does a null context.
                String res = context.getResources().getResourceName(resourceId);
                if(res != null){
                    validResourceId = true;
                }
            } catch (Exception ignored) {
            }
        }
        return validResourceId;
    }
}

/*
 * Checks whether the given permission is granted to the calling process or this app, and treats a
 * null or empty permission name as not granted.
 */
package net.gartavo.sharedLib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PermissionUtil {
    public static boolean hasStoragePermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }

        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

// Stand-in for permission.check.core.PermissionHelper: whether a permission is held, from the device's real state.
package permission.check.core;

import android.content.Context;

import com.hjq.permissions.XXPermissions;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean isGranted(Context context, String permission) {
        return XXPermissions.isGranted(context, permission);
    }
}

// Stand-in for the media picker's PermissionUtils (com.doris.media.picker.utils.permission): tells the user what the
// permission is for and asks for it through XXPermissions; the callback runs once it is granted.
package com.doris.media.picker.utils.permission;

import android.app.Activity;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public final class PermissionUtils {

    public interface Callback {
        void onGranted();
    }

    private PermissionUtils() {
    }

    public static void requestPermission(Activity activity, String description, Callback callback, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean allGranted) {
                if (allGranted) {
                    callback.onGranted();
                }
            }
        });
    }
}

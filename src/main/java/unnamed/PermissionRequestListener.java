/*
 * Dialog click handler that asks for the storage, camera and internet permissions still missing,
 * or moves straight on to the host's introduction screen. It works only when
 * RequiringPermission.sdkVersion is 23 or higher. From the four permissions it drops each one
 * checkSelfPermission reports as granted, and requests the rest together.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ml.vnedu.exscanner.SMajor.RequiringPermission;

public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final RequiringPermission host;

    public PermissionRequestListener(RequiringPermission activity) {
        this.host = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        boolean requested = false;
        if (this.host == null) {
            // Raises a NullPointerException before any check when there is no host.
            throw null;
        }
        if (RequiringPermission.sdkVersion >= 23) {
            List<String> requiredPermissions = new ArrayList<>(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA","android.permission.INTERNET"));
            // A result of 0 (PERMISSION_GRANTED) removes that permission from the request.
            if (Build.VERSION.SDK_INT >= 23 && this.host.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                requiredPermissions.remove("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (Build.VERSION.SDK_INT >= 23 && this.host.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0) {
                requiredPermissions.remove("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (Build.VERSION.SDK_INT >= 23 && this.host.checkSelfPermission("android.permission.CAMERA") == 0) {
                requiredPermissions.remove("android.permission.CAMERA");
            }
            if (Build.VERSION.SDK_INT >= 23 && this.host.checkSelfPermission("android.permission.INTERNET") == 0) {
                requiredPermissions.remove("android.permission.INTERNET");
            }
            // The remaining permissions are requested with request code 1. requested then stays
            // true, so openIntroducing runs only when nothing was missing or sdkVersion is below
            // 23.
            if (requiredPermissions.size() > 0) {
                requested = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    this.host.requestPermissions((String[]) requiredPermissions.toArray(new String[requiredPermissions.size()]), 1);
                }
            }
        }
        if (!requested) {
            this.host.openIntroducing();
        }
    }
}

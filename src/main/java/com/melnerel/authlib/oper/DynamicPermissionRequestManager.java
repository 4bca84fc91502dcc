package com.melnerel.authlib.oper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class DynamicPermissionRequestManager {

    private final Activity activity;
    private final ArrayList<String> permissions;
    private final String message;

    /**
     *
     * @param activity activity that will request permissions. MUST implement {@link ActivityCompat.OnRequestPermissionsResultCallback}
     * @param permissions permissions that the manager should request
     * @param message the message that will be sent to user (using Toast) if any of the permissions
     *                can show rationale
     * @throws IllegalArgumentException if activity is null or if the activity doesn't implement
     * {@link ActivityCompat.OnRequestPermissionsResultCallback}
     */
    public DynamicPermissionRequestManager(@NonNull Activity activity,
                                    ArrayList<String> permissions,
                                    String message) throws IllegalArgumentException {
        this.message = message;
        // A null activity also fails this check, so it is rejected with the same
        // IllegalArgumentException. The message is stored before the check; permissions are not
        // checked and must be non-null for the other methods.
        if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            this.activity = activity;
            this.permissions = permissions;
        } else
            throw new IllegalArgumentException("The activity MUST implement ActivityCompat.OnRequestPermissionsResultCallback");
    }

    public void requestMissingPermissions(final int requestCode) {
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        // Posted to the main looper so the Toast and the permission request start on the UI
        // thread, whichever thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The rationale Toast is shown if any entry in the permission list can show
                // rationale.
                boolean showRationale = false;
                for (String permission : DynamicPermissionRequestManager.this.permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationale = true;
                    }
                }
                if (showRationale) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }

                // The array is sized to the list, so toArray fills and returns this same array.
                String[] array = new String[DynamicPermissionRequestManager.this.permissions.size()];
                String[] permissionArray = DynamicPermissionRequestManager.this.permissions.toArray(array);

                ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
            }
        });
    }

    /**
     * Returns true for an empty list, since nothing can be denied.
     */
    public boolean hasAllPermissionsGranted() {
        final ArrayList<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            int grantState = ContextCompat.checkSelfPermission(activity, permission);
            if (grantState != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.size() == 0;
    }
}

package com.zalratec.books.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

public class DynamicPermissionsCheckerBuilder implements ActivityCompat.OnRequestPermissionsResultCallback {

    private final String[] permissions;

    private int requestCode;

    @Nullable
    private String explanation;

    @Nullable
    private DynamicPermissionsHelper permissionHelper;

    @NonNull
    private final IPermissionsRequestCallback callback;

    private DynamicPermissionsHelper.IPermissionRequestResultListener listener =
            new DynamicPermissionsHelper.IPermissionRequestResultListener() {
                @Override
                public void onAllPermissionsGranted() {
                    callback.onRequestComplete(true);
                }

                @Override
                public void onAnyPermissionDenied(boolean isRestrictedDeviceManufacturer) {
                    callback.onRequestComplete(false);
                }
            };

    public DynamicPermissionsCheckerBuilder(@NonNull String[] permissions, int requestCode,
                                            @NonNull IPermissionsRequestCallback callback) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public interface IPermissionsRequestCallback {

        void onRequestComplete(boolean isPermitted);

    }

    public DynamicPermissionsCheckerBuilder setExplanation(@Nullable String explanation) {
        this.explanation = explanation;
        return this;
    }

    public <T extends Activity & DynamicPermissionsHelper.IPermissionHelperActivity & ActivityCompat.OnRequestPermissionsResultCallback>
    void execute1(@NonNull T activity) {
        execute(activity);
    }

    @NonNull
    public DynamicPermissionsCheckerBuilder execute(@NonNull Activity activity)
            throws IllegalArgumentException {

        if (!(activity instanceof DynamicPermissionsHelper.IPermissionHelperActivity)
                || !(activity instanceof ActivityCompat.OnRequestPermissionsResultCallback)) {
            throw new IllegalArgumentException(
                    "activity must implement DynamicPermissionsHelper.IPermissionHelperActivity and "
                            + "OnRequestPermissionsResultCallback"
            );
        }

        if (permissions.length > 0) {

            permissionHelper = new DynamicPermissionsHelper(activity, permissions, explanation);

            if (!permissionHelper.checkPermissionsAreGranted(activity)) {
                // storing helper in the given activity so it can forward permission result to it
                ((DynamicPermissionsHelper.IPermissionHelperActivity) activity)
                        .setPendingPermissionHelper(permissionHelper);
                permissionHelper.requestMissingPermissions(activity, requestCode, listener);
            } else {
                // All permissions are granted
                listener.onAllPermissionsGranted();
            }

        } else {
            // The given set is empty, so pretend all permissions are granted
            listener.onAllPermissionsGranted();
        }

        return this;

    }

    /**
     * Should be called inside onRequestPermissionsResult method to forward permissions result
     * to permissionHelper.
     *
     * @param requestCode  should be the same code used to execute permissions check in the
     *                     {@link #execute(Activity)} method call
     * @param permissions  details about requested permissions
     * @param grantResults permission grant result details
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Releases the reference to the permission helper.
     */
    public void release() {

        permissionHelper = null;

    }

}

package gov.ralvonia.stepoutmacau.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import gov.ralvonia.stepoutmacau.util.ActivityUtils;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base activity with RoboGuice injection and runtime permission helpers.
 */
public class BaseActivity extends RoboFragmentActivity {

    private static final int PERMISSION_REQUEST_CODE = 100;

    /** Callback waiting for the answer to the pending permission request. */
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }

    /**
     * Runs callback.hasPermission() at once when all permissions are granted. Otherwise asks for
     * them and answers from onRequestPermissionsResult: hasPermission() when all were granted,
     * noPermission() else. rationale is not shown.
     */
    public void performCodeWithPermission(String rationale, PermissionCallback callback, String... permissions) {
        if (checkPermissionGranted(permissions)) {
            callback.hasPermission();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionGranted(String[] permissions) {
        return ActivityUtils.checkPermissionGranted(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        // An empty result means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.hasPermission();
        } else {
            callback.noPermission();
        }
    }
}

package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

/**
 * A centralized helper that provides a cleaner permissions flow.
 * <p/>
 * Create an instance specifying the calling context and use {@link #requestPermission(Context, int,
 * PermissionCallback)} to trigger the necessary permission dialog. The given callback will be
 * invoked when (and if) the user grants all of the requested permissions.
 * <p/>
 * Static {@link #hasPermissions(Context, String...)} method can be used to find out if the user has
 * granted specific permissions.
 */
public abstract class PermissionHelper<T> {
    private static final String TAG = "e";
    /**
     * Keyed by request code; several codes share one permission set so each caller can tell its
     * own grant apart in the callback. A code not listed here makes requestPermission do nothing.
     */
    private static final SparseArray<String[]> permissionsByRequest = new SparseArray<>();

    static {
        // Request codes mapped to the permissions they ask for
        permissionsByRequest.put(20130,
                new String[]{Manifest.permission.READ_CONTACTS});
        permissionsByRequest.put(20150,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionsByRequest.put(20160,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        permissionsByRequest.put(20180,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        permissionsByRequest.put(20190,
                new String[]{Manifest.permission.RECORD_AUDIO});
        permissionsByRequest.put(20200,
                new String[]{Manifest.permission.READ_PHONE_STATE});
        permissionsByRequest.put(20210,
                new String[]{Manifest.permission.CAMERA});
        permissionsByRequest.put(20230,
                new String[]{Manifest.permission.CALL_PHONE});
        permissionsByRequest.put(20240,
                new String[]{Manifest.permission.READ_CALENDAR});
        permissionsByRequest.put(20250,
                new String[]{Manifest.permission.WRITE_CALENDAR});
        permissionsByRequest.put(20280,
                new String[]{Manifest.permission.GET_ACCOUNTS});
        permissionsByRequest.put(20151,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionsByRequest.put(20152,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionsByRequest.put(20140, new String[]{
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
        permissionsByRequest.put(20170,
                new String[]{Manifest.permission.CAMERA});
        permissionsByRequest.put(20171,
                new String[]{Manifest.permission.CAMERA});
        permissionsByRequest.put(20220, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        permissionsByRequest.put(20260, new String[]{
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
        permissionsByRequest.put(20270, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA});
        permissionsByRequest.put(20290,
                new String[]{Manifest.permission.CAMERA});
    }

    /**
     * The Activity or Fragment that issues requests and receives results; subclasses decide how it
     * is used.
     */
    private final T host;
    /**
     * Callbacks waiting for a grant result, keyed by request code. A second request with the same
     * code replaces the first callback.
     */
    private final SparseArray<PermissionCallback> pendingCallbacks;

    /**
     * Initializes the {@link PermissionHelper} for the specified activity.
     *
     * @param host The Activity or Fragment currently in the foreground or visible to the user.
     */
    public PermissionHelper(T host) {
        this.host = host;
        this.pendingCallbacks = new SparseArray<>();
    }

    public static PermissionHelper<AppCompatActivity> create(
            AppCompatActivity activity) {
        return new AppCompatActivityPermissions(activity);
    }

    public static PermissionHelper<Fragment> create(Fragment fragment) {
        return new ChildFragmentPermissions(fragment);
    }

    public static PermissionHelper<BaseActivity> create(BaseActivity activity) {
        return new ActivityPermissions(activity);
    }

    public static PermissionHelper<BaseFragment> create(BaseFragment fragment) {
        return new FragmentPermissions(fragment);
    }

    public static PermissionHelper<BaseSupportFragment> create(BaseSupportFragment fragment) {
        return new SupportFragmentPermissions(fragment);
    }

    /**
     * Helper to verify if the user has granted the specified permissions.
     *
     * @param context       The calling Context.
     * @param permissionIds The permissions identifiers.
     * @return False, if we are running on Android M or later and any permission has not been
     * granted, true otherwise.
     */
    public static boolean hasPermissions(Context context, String... permissionIds) {

        // Below M this returns true before the context is checked, so a null context only throws
        // on M and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            // pre-Marshmallow ship permissions are automatically granted so return
            // true by default to "fake" that we are already good to go
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // With no permission ids the loop is skipped and the result is true.
        for (String permission : permissionIds) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds and shows a request for the permission associated with the given request code.
     *
     * @param context     The calling Context.
     * @param requestCode One of the request codes mapped in this class.
     * @param callback    (Optional) an interface to be invoked when the user grants the permission.
     */
    public void requestPermission(Context context, int requestCode,
                                  @SuppressWarnings("SameParameterValue") PermissionCallback callback) {
        // Copies of the same permission set under different codes, e.g. 20150, 20151 and 20152 for
        // READ_EXTERNAL_STORAGE, all resolve here.
        String[] permissions = permissionsByRequest.get(requestCode);
        if (permissions == null) {
            // Unknown request code: nothing to request
            return;
        }
        requestPermissions(context, permissions, requestCode, callback);
    }

    /**
     * Builds and shows a request for the permissions associated with the given request code.
     *
     * @param context     The calling Context.
     * @param permissions the permissions to request.
     * @param requestCode The request code passed back to the callback.
     * @param callback    (Optional) the callback to invoke when the user grants the permission.
     */
    public void requestPermissions(Context context, String[] permissions,
                                   @SuppressWarnings("SameParameterValue") int requestCode,
                                   PermissionCallback callback) {
        // Already granted means the callback runs at once with the same request code, and no
        // dialog or pending entry is created.
        if (hasPermissions(context, permissions)) {
            // Below Android M or all permissions already granted
            if (callback != null) {
                callback.onPermissionsGranted(requestCode);
            }
        } else {
            requestFromHost(permissions, requestCode, callback);
        }

    }

    /**
     * Requests the specified permissions for the given request code and saves the callback.
     *
     * @param permissions permissions to request.
     * @param requestCode The request code passed back to the callback.
     * @param callback    (Optional) an interface to be invoked when the user grants the permission.
     */
    private void requestFromHost(String[] permissions, int requestCode,
                                 PermissionCallback callback) {

        // Below M with a null callback this falls through and still stores the null and asks the
        // host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && callback != null) {
            callback.onPermissionsGranted(requestCode);
            return;
        }

        // Cache the callback until we get the grant result
        pendingCallbacks.put(requestCode, callback);

        // The callback is stored before the request is sent, so a result delivered to
        // onRequestPermissionsResult can find it.
        requestPermissionsFromHost(requestCode, permissions);
    }

    /**
     * Cleanup and call pending callbacks for the given request code.
     *
     * @param requestCode  The request code of the finished request.
     * @param permissions  Permissions associated with the callback.
     * @param grantResults the grant results delivered to the host.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // A code with no pending entry is ignored, so results for requests made elsewhere pass
        // through untouched.
        int index = pendingCallbacks.indexOfKey(requestCode);
        if (pendingCallbacks.indexOfKey(requestCode) < 0) {
            // No pending callback for the given request code
            return;
        }

        PermissionCallback callback = pendingCallbacks.valueAt(index);
        // Removed before checking results, so each callback runs at most once and a denial drops
        // it.
        pendingCallbacks.removeAt(index);

        // Check if any permission was denied
        String denied = null;
        // Stops at the first non-granted result; only that permission gets a message. An empty
        // result array means the request was interrupted, so nothing is granted.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
                break;
            }
        }

        // When the system will not show its own rationale for the denied permission, this shows a
        // message pointing to Settings. Otherwise nothing happens and the callback is not called.
        if (!TextUtils.isEmpty(denied)) {
            // If any permission is permanently denied, show a message about this
            if (isNotGranted(denied)) {
                showRationale(buildRationaleMessage(denied));
            }
        } else {
            // If all are granted, call the callback
            if (callback != null) {
                callback.onPermissionsGranted(requestCode);
            }
        }
    }


    /**
     * Builds a message explaining why the given permission is required.
     *
     * @param permission the permission requested, can't be null.
     * @return the formatted message.
     */
    private String buildRationaleMessage(String permission) {

        // Ask the Package Manager for the label of the group
        String title;
        // Without a host activity, or when the permission or its group is unknown, the title stays
        // null and the string is formatted with null.
        Activity activity = getHostActivity();
        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            try {
                PermissionInfo p = pm.getPermissionInfo(permission, 0);
                PermissionGroupInfo g = pm.getPermissionGroupInfo(p.group, 0);
                title = g.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, e.getMessage(), e);
                // Fail safe - Show a generic message
                title = null;
            }
        } else {
            title = null;
        }

        // Prepare the message
        StringBuilder message = new StringBuilder();
        message.append(BinderSdkController.getFormattedString(R.string.Permission_rationale, new Object[]{title}));

        return message.toString();
    }

    /**
     * Returns true if the host should not show a rationale for the given permission.
     *
     * @param permission the permission name.
     * @return true if the permission was denied, false otherwise.
     */
    private boolean isNotGranted(String permission) {
        return !shouldShowRationale(permission);
    }

    /**
     * May return null when a fragment host is detached.
     */
    abstract FragmentActivity getHostActivity();

    abstract void requestPermissionsFromHost(int requestCode, String[] permissions);

    abstract boolean shouldShowRationale(String permission);

    abstract void showRationale(String message);

    T getHost() {
        return host;
    }

    /**
     * Opens this app's details page in system Settings so the user can change a permanently denied
     * permission.
     */
    public void openAppSettings() {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Started for result with code 2012, so the host activity gets an onActivityResult call
        // when the user returns.
        activity.startActivityForResult(intent, 2012);
    }


    /**
     * Classes implementing this interface will be notified when the permission has been granted.
     */
    public interface PermissionCallback {

        /**
         * Called when the user grants the requested permission.
         *
         * @param requestCode the request code of the granted request.
         */
        @SuppressWarnings("UnusedParameters")
        void onPermissionsGranted(int requestCode);
    }

}

package com.belrazo.binder.ui.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.app.BinderSdkController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A request code stands for a set of permissions: granted ones call back at once, missing ones are
 * asked from the system and call back only when all of them are granted; a permanent denial shows
 * the rationale that leads to Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private AppCompatActivity activity;
    private PermissionHelper<AppCompatActivity> helper;
    private final List<Integer> granted = new ArrayList<>();
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode) {
            granted.add(requestCode);
        }
    };

    @Before
    public void setUp() {
        BinderSdkController.getInstance().setApplication2(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper = PermissionHelper.create(activity);
    }

    @Test
    public void grantedPermissionCallsBackAtOnceAndMissingOneIsAsked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        helper.requestPermission(activity, 20130, callback);
        assertEquals(1, granted.size());
        assertEquals(20130, (int) granted.get(0));

        // Unknown codes ask for nothing.
        helper.requestPermission(activity, 1, callback);
        assertEquals(1, granted.size());

        helper.requestPermission(activity, 20140, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(20140, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                request.requestedPermissions);
        assertEquals(1, granted.size());

        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        helper.onRequestPermissionsResult(20140, request.requestedPermissions, results);
        assertEquals(20140, (int) granted.get(1));
        // The callback runs once: a repeated result is ignored.
        helper.onRequestPermissionsResult(20140, request.requestedPermissions, results);
        assertEquals(2, granted.size());
    }

    @Test
    public void permanentDenialShowsTheRationaleInsteadOfCallingBack() {
        helper.requestPermission(activity, 20210, callback);
        String[] camera = {Manifest.permission.CAMERA};
        helper.onRequestPermissionsResult(20210, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(granted.isEmpty());
        Fragment rationale = activity.getSupportFragmentManager().findFragmentByTag("RetionalDialogFragment");
        assertNotNull(rationale);
        assertTrue(rationale.getArguments().getString("rational").startsWith("Permission rationale"));
    }
}

/*
 * Launches the camera, the video recorder and a square cropper from a fragment, taking the app
 * context and storage folder from BinderSdkController. Photo capture hands the camera a content
 * Uri from FileUriHelper and grants read and write access on it to every activity that can answer
 * the intent. It also leaves the target path in the static pendingPath.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class CameraUtils
{
	/**
	 * Absolute path of the last photo target, set before the camera starts and never cleared here;
	 * every capture names the same taken_picture.jpg file.
	 */
	public static String pendingPath;

	public static void startImageCapture (Fragment f, int requestCode)
	{
		Context context = BinderSdkController.getAppContext();

		// the file the camera writes the photo to
		File newPicture = new File (BinderSdkController.getStorageDir (), "taken_picture.jpg");
		pendingPath = newPicture.getAbsolutePath ();

		// start the camera
		Uri imageUri = FileUriHelper.getUriForFile (BinderSdkController.getAppContext (), newPicture);
		Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra (MediaStore.EXTRA_OUTPUT, imageUri);

		// grant the callee with the write permission to the Uri
		List<ResolveInfo> resInfoList = context.getPackageManager ().queryIntentActivities (intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// Each package that can handle the capture gets the grant directly, in addition to the
		// intent flags added below.
		for (ResolveInfo resolveInfo : resInfoList)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission (packageName, imageUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		intent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		f.startActivityForResult (intent, requestCode);
	}

	public static void startVideoCapture (Fragment f, int requestCode)
	{
		// Returns silently, with no result delivered, when the fragment is null or no installed
		// activity handles video capture.
		if (f == null)
			return;

		// make sure an app can record the video
		if (!isIntentAvailable (BinderSdkController.getAppContext (), MediaStore.ACTION_VIDEO_CAPTURE))
		{
			return;
		}
		f.startActivityForResult (new Intent (MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
		BinderSdkController.getInstance ().setUserInteractionEnabled (true);
	}

	/**
	 * Builds the same permission-granting capture intent as startImageCapture for a caller-chosen
	 * file, but neither launches it nor sets pendingPath.
	 */
	public static Intent createImageCaptureIntent (File imgFile)
	{
		Context context = BinderSdkController.getAppContext();
		Uri imageUri = FileUriHelper.getUriForFile (BinderSdkController.getAppContext (), imgFile);
		Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra (MediaStore.EXTRA_OUTPUT, imageUri);

		// grant the callee with the write permission to the Uri
		List<ResolveInfo> resInfoList = context.getPackageManager ().queryIntentActivities (intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resInfoList)
		{
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission (packageName, imageUri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		intent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	public static boolean isIntentAvailable (Context context, String action)
	{
		final PackageManager packageManager = context.getPackageManager ();
		final Intent intent = new Intent (action);
		List<ResolveInfo> list = packageManager.queryIntentActivities (intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the action with the default category.
		return list.size () > 0;
	}

	public static void startCropFromPath (Context context, Fragment f, String path)
	{
		Uri source = Uri.fromFile (new File (path));
		startCrop (context, f, source);
	}

	public static void startCrop (Context context, Fragment f, Uri source)
	{
		// The crop output always goes to the file named cropped in the cache folder, so each crop
		// replaces the last; the result is square and at most 400 by 400 pixels.
		Uri dest = Uri.fromFile (new File (context.getCacheDir (), "cropped"));
		Crop crop = Crop.of (source, dest);
		crop.asSquare ();
		crop.withMaxSize (400, 400);
		crop.start (context, f);
	}
}

package me.zentalix.kholood.Tools;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zentalix.kholood.UIApplication;

/**
 * Runtime permission checks and the camera-or-gallery picture dialog shared by the screens that
 * take a photo.
 */
public abstract class PermissionUtils {

    /**
     * The "file:" URI string of the file the camera was last asked to write to by StartDialog;
     * read it back with Uri.parse(mCurrentPhotoPath).getPath() when the camera returns.
     */
    public static String mCurrentPhotoPath;

    /**
     * Returns true when reading external storage is allowed. Otherwise asks for it and returns
     * false; the answer arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean CheckStoragePermissions(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
    }

    /**
     * Same as CheckStoragePermissions, for the camera.
     */
    public static boolean CheckCameraPermissions(Activity activity, int requestCode) {
        return checkPermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    private static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Checks the results of onRequestPermissionsResult for one permission. A permission that was
     * not part of the request counts as not granted.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Asks whether the picture should come from the gallery or the camera, then starts the chosen
     * one for a result: the gallery under galleryRequest, with the picked image's Uri in the
     * result, and the camera under cameraRequest, writing to the file named by mCurrentPhotoPath.
     */
    public static void StartDialog(final Activity activity, final int cameraRequest, final int galleryRequest) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);

        myAlertDialog.setTitle(UIApplication.AppVariables.get("uploadpicturesoption"));
        myAlertDialog.setMessage(UIApplication.AppVariables.get("howdoyouwanttosetyourpicture"));

        myAlertDialog.setPositiveButton(UIApplication.AppVariables.get("gallery"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pictureActionIntent, galleryRequest);
            }
        });
        myAlertDialog.setNegativeButton(UIApplication.AppVariables.get("camera"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Locale.ENGLISH keeps the digits of the file name ASCII under any system locale.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                CameraFilesUtils cameraFilesUtils = new CameraFilesUtils(activity);
                Uri photoUri = cameraFilesUtils.getPhotoFileUri(timeStamp, "KHOOLOOD_IMAGES", activity);

                // Without a file to write to, the camera is not started and mCurrentPhotoPath
                // keeps its previous value.
                if (photoUri == null) {
                    return;
                }
                mCurrentPhotoPath = cameraFilesUtils.getCurrentPath();

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                // Every app that can take the picture gets read and write access to the output
                // Uri, since which one handles the intent is not known in advance.
                List<ResolveInfo> resInfoList = activity.getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    activity.grantUriPermission(resolveInfo.activityInfo.packageName, photoUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                activity.startActivityForResult(takePictureIntent, cameraRequest);
            }
        });

        myAlertDialog.show();
    }

    /**
     * Tells the user that a permission the screen needs was refused, with a single OK button.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        private static final String ARGUMENT_MESSAGE = "message";

        private boolean finishActivity = false;

        /**
         * With finishActivity true, the activity showing the dialog is closed when the dialog is
         * dismissed.
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity, String message) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            arguments.putString(ARGUMENT_MESSAGE, message);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            finishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                    .setPositiveButton(UIApplication.AppVariables.get("ok"), null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishActivity) {
                getActivity().finish();
            }
        }
    }
}

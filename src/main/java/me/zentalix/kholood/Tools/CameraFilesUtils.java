package me.zentalix.kholood.Tools;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Makes the file a camera app writes a new photo to, and keeps its path so the photo can be read
 * once the camera returns.
 */
public class CameraFilesUtils {

    /**
     * Added to the package name to make the authority of the app's FileProvider, which shares the
     * folders listed in res/xml/camera_files_paths.xml.
     */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private final Context context;
    private String currentPath;

    public CameraFilesUtils(Context context) {
        this.context = context;
    }

    /**
     * Creates an empty JPEG named after timeStamp (e.g. "JPEG_20240131_154500_" followed by a
     * number File.createTempFile picks, then ".jpg") in folderName under the app's external pictures folder, and
     * returns a content Uri for it made for the given context, which a camera app can be granted
     * access to. Returns null when the folder or the file cannot be created, e.g. with no external
     * storage.
     */
    public Uri getPhotoFileUri(String timeStamp, String folderName, Context context) {
        File picturesDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir == null) {
            return null;
        }
        File folder = new File(picturesDir, folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        File image;
        try {
            image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", folder);
        } catch (IOException e) {
            return null;
        }

        // Callers read the file back with Uri.parse(path).getPath(), so the path is kept as a file
        // URI string.
        currentPath = "file:" + image.getAbsolutePath();
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, image);
    }

    /**
     * The "file:" URI string of the file made by the last getPhotoFileUri call, or null before
     * one succeeds.
     */
    public String getCurrentPath() {
        return currentPath;
    }
}

package com.jalrodex.yunkuaichong.tools.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the camera (request 111) or the album (request 112); the caller's onActivityResult reads
 * the answer.
 */
public class PictureTools {
    public static final int REQUEST_CAMERA = 111;
    public static final int REQUEST_ALBUM = 112;

    private static File sCurrentImageFile;

    /**
     * The file the last camera request writes its photo to.
     */
    public static File getCurrentImagePath() {
        return sCurrentImageFile;
    }

    public static void openCameraIntent(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        sCurrentImageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");

        // a file: uri may not leave the app (FileUriExposedException): the camera gets a content uri
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sCurrentImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openAlbumIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}

/*
 * Opens the camera app straight away with a new file in the camera folder as its output. It
 * returns that file's path as the "path" result, or RESULT_CANCELED when no picture was written,
 * and has no layout of its own.
 */
package com.brivotro.digitization.ui.createpicture.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.brivotro.digitization.ui.selectpicture.presenter.SelectPicture_Presenter;

import java.io.File;

/**
 * Takes a photo with the device's camera into the folder the picture grid reads.
 */
public class CreatePictureActivity extends Activity {
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = SelectPicture_Presenter.cameraFolder();
        folder.mkdirs();
        photo = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI instead of the file path, with write permission
        // granted by the flag below; the authority must match the FileProvider declared for this
        // package.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With EXTRA_OUTPUT set, the camera returns no image in data, so the file's length is what
        // tells whether a picture was written.
        if (resultCode == RESULT_OK && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        } else {
            // Drops any empty file left by a cancelled capture.
            photo.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

/*
 * Lists the picture files in the camera folder and hands them to the view as unselected
 * PictureList entries, synchronously on the calling thread.
 */
package com.brivotro.digitization.ui.selectpicture.presenter;

import android.content.Context;
import android.os.Environment;

import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.ui.selectpicture.view.SelectPicture_View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SelectPicture_Presenter {
    private final SelectPicture_View view;

    public SelectPicture_Presenter(SelectPicture_View view) {
        this.view = view;
    }

    /**
     * The folder the device's camera keeps its pictures in.
     */
    public static File cameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /**
     * Hands the camera's pictures, oldest first, to the view; null when the folder can't be read.
     */
    public void getPictureUrl(Context context) {
        // Matches on the lowercased name, so "IMG_1.JPG" and "a.png" pass while "a.gif" and
        // "IMG_1.jpg.tmp" do not.
        File[] files = cameraFolder().listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            view.getPicturePath(null);
            return;
        }
        // Ascending modification time puts the newest picture last.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        List<PictureList> pictures = new ArrayList<>();
        for (File file : files) {
            pictures.add(new PictureList(file.getPath()));
        }
        view.getPicturePath(pictures);
    }
}

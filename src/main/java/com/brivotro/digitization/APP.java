/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * installs the image loader that the picture selection library uses. Every loader variant falls
 * through to the first one, so all pictures load the same way with Glide.
 */
package com.brivotro.digitization;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class APP extends Application {
    /**
     * Set in onCreate before any screen runs; UnnamedCourse_Presenter reads it for the server
     * address and for its toasts.
     */
    public static Context GCONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        GCONTEXT = this;
        // The course cover's picker loads its pictures with Glide.
        PictureSelectionConfig.imageEngine = new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                Glide.with(context).load(url).into(imageView);
            }

            // The long-image variant also draws into the plain ImageView; longImageView and
            // callback are not touched.
            @Override
            public void loadImage(Context context, String url, ImageView imageView,
                                  SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
                loadImage(context, url, imageView);
            }

            @Override
            public void loadFolderImage(Context context, String url, ImageView imageView) {
                loadImage(context, url, imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                loadImage(context, url, imageView);
            }
        };
    }
}

/*
 * Stores the user the app was started with, opens UnnamedCourseActivity for that user, and asks
 * for storage and microphone access when any of it is missing. courseid and isCourseid are static
 * so another screen can leave a saved course's id here, to be shown when this screen returns.
 */
package com.brivotro.digitization.ui.main.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brivotro.digitization.R;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourseActivity;
import com.brivotro.digitization.util.Global;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The start: opens the course screen for the user the portal started the app with, and shows the
 * id of a course saved with "完成".
 */
public class MainActivity extends Activity {
    public static String courseid;
    /**
     * Set together with courseid; onResume shows the id once and then clears the flag.
     */
    public static boolean isCourseid;
    private TextView tv_courseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_courseid = findViewById(R.id.tv_courseid);
        // The portal passes the user; a later start from the launcher reuses the one kept here.
        for (String key : new String[]{"business", "userid", "username"}) {
            if (getIntent().hasExtra(key)) {
                // Keys the intent lacks keep their stored values, so passing one key does not
                // erase the others.
                Global.editor.putString(key, getIntent().getStringExtra(key)).apply();
            }
        }
        findViewById(R.id.btn_create).setOnClickListener(v -> {
            Intent intent = new Intent(this, UnnamedCourseActivity.class);
            // A key that was never stored goes as an empty string.
            intent.putExtra("business", Global.spf.getString("business", ""));
            intent.putExtra("userid", Global.spf.getString("userid", ""));
            intent.putExtra("username", Global.spf.getString("username", ""));
            startActivity(intent);
        });
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // The request is made only while at least one permission is missing; its request code is
        // 1.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "选择图片和录制讲解需要存储和录音权限", 1, perms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCourseid) {
            tv_courseid.setText(courseid);
            isCourseid = false;
        }
    }
}

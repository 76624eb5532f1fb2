/*
 * Shows the recording's file path from the "file" extra, followed by its length from the "time"
 * extra in seconds.
 */
package com.brivotro.digitization.ui.createcourse.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brivotro.digitization.R;

/**
 * Takes the recording made over the course's pictures.
 */
public class CreateCourseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // E.g. 125 seconds shows as "2:05"; a missing extra gives 0 and "0:00".
        int time = getIntent().getIntExtra("time", 0);
        ((TextView) findViewById(R.id.tv_record)).setText(getIntent().getStringExtra("file") + "\n"
                + String.format("%d:%02d", time / 60, time % 60));
    }
}

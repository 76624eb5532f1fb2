/*
 * Starts a CourseServer on port 8090 from the course file given, launches the home screen with
 * portal extras, and taps create. For the home screen and the course screen it opens, it prints
 * the non-empty texts of the view tree and writes a PNG under target/. Native graphics mode makes
 * drawing produce real pixels for the screenshots.
 */
package com.brivotro.digitization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotro.digitization.ui.main.view.MainActivity;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourseActivity;

import courseserver.CourseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/** Starts the app as its users do, prints what each screen shows and saves screenshots under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        CourseServer server = new CourseServer(8090, Paths.get("stubs/server/courses.txt"));
        Intent portal = new Intent(Intent.ACTION_MAIN).putExtra("business", "b1").putExtra("userid", "u1")
                .putExtra("username", "张三");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, portal).setup().get();
        show(main, "main");
        main.findViewById(R.id.btn_create).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        show(Robolectric.buildActivity(UnnamedCourseActivity.class, course).setup().get(), "course");
        // The server is stopped only when the whole run succeeds.
        server.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        // The half-second sleep lets background loads such as server replies arrive, so that idle
        // runs their callbacks before the screen is captured.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(screen);
        // The size comes from the decor view as laid out during setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or the
        // stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Prints in depth-first preorder and skips TextViews with empty text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // The loop condition also tests for ViewGroup, so for a leaf view the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Drives the home screen under Robolectric. A first launch with portal extras supplies the user,
 * and a later launch with no extras must reuse that user when the create button opens the course
 * screen. The test then checks that the course screen's back control finishes it, and that the
 * static course-id flags, set as a finished course sets them, are shown and cleared when the home
 * screen resumes.
 */
package com.brivotro.digitization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivotro.digitization.ui.main.view.MainActivity;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheCourseScreenForTheUserAndShowsTheSavedCourse() throws Exception {
        Intent portal = new Intent().putExtra("business", "b1").putExtra("userid", "u1").putExtra("username", "张三");
        // Only the side effect of this launch matters: it keeps business, user id and name for
        // later launches.
        Robolectric.buildActivity(MainActivity.class, portal).setup();
        // A later start from the launcher carries no extras: the kept user is used.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Screens.tap resets the click throttle first, so this tap is never dropped as a double
        // click.
        Screens.tap(main.get().findViewById(R.id.btn_create));
        Intent course = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UnnamedCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("b1", course.getStringExtra("business"));
        assertEquals("u1", course.getStringExtra("userid"));
        assertEquals("张三", course.getStringExtra("username"));
        UnnamedCourseActivity opened = Robolectric.buildActivity(UnnamedCourseActivity.class, course).setup().get();
        Screens.tap(opened.findViewById(R.id.back));
        assertTrue(opened.isFinishing());

        // These are the statics that a completed save sets, as UnnamedCourseActivityTest shows.
        MainActivity.courseid = "7";
        MainActivity.isCourseid = true;
        // Pausing and then resuming makes the screen read the flags again, without starting a new
        // activity.
        main.pause().resume();
        assertEquals("7", ((TextView) main.get().findViewById(R.id.tv_courseid)).getText().toString());
        // The flag is consumed, so a later resume does not show the id again.
        assertFalse(MainActivity.isCourseid);
    }
}

/*
 * Fills in and saves the course form against one CourseServer, started on port 8090 for the whole
 * class from the course file given, and reads back what the server stored. The tests cover a full
 * save that moves on to picture selection, a completion that finishes the stacked screens, an edit
 * of that same course, each required-field and date-order refusal, and a refusal from the server.
 * The helpers open each row as a user would, through InputPageActivity, a wheel dialog or the
 * picture selector, feed the result back with receiveResult, and wait for lists to load by reading
 * the screen's private list fields through reflection.
 */
package com.brivotro.digitization;

import static com.brivotro.digitization.Screens.confirm;
import static com.brivotro.digitization.Screens.tap;
import static com.brivotro.digitization.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivotro.digitization.bean.EditCourse;
import com.brivotro.digitization.ui.choiceposts.view.ChoicePostsActivity;
import com.brivotro.digitization.ui.main.view.MainActivity;
import com.brivotro.digitization.ui.selectpicture.view.SelectPictureActivity;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourseActivity;
import com.brivotro.digitization.util.InputPageActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import courseserver.CourseServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnnamedCourseActivityTest {
    private static CourseServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CourseServer(8090, Paths.get("stubs/server/courses.txt"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void filledFormIsSavedAndNextOpensPictureChoice() throws Exception {
        UnnamedCourseActivity course = open(new Intent().putExtra("business", "b1").putExtra("userid", "u1")
                .putExtra("username", "张三"));
        // The founder row shows the "username" extra passed in.
        assertEquals("张三", text(course, R.id.tv_founder));
        fill(course);
        input(course, R.id.course_brief_introduction, "简介");
        input(course, R.id.course_target, "目标");
        tap(course.findViewById(R.id.face_to_post));
        Intent choose = shadowOf(course).getNextStartedActivity();
        ChoicePostsActivity posts = Robolectric.buildActivity(ChoicePostsActivity.class, choose).setup().get();
        ListView list = posts.findViewById(R.id.lv_posts);
        // The posts load in the background; waitFor holds until all three entries are listed.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        tap(posts.findViewById(R.id.right_text));
        // The posts screen's result is fed back as the reply to the request that opened it.
        shadowOf(course).receiveResult(choose, Activity.RESULT_OK, shadowOf(posts).getResultIntent());
        // The names of the first and third posts are joined with a comma, and the server stores
        // their ids, p1,p3.
        assertEquals("店长,收银员", text(course, R.id.tv_face_to_post));
        date(course, R.id.opening_time, 2026, 0, 10);
        // An end date equal to the start date is accepted.
        date(course, R.id.end_time, 2026, 0, 10);

        tap(course.findViewById(R.id.right_text));
        // Saving goes through the server, so the next screen opens only after the reply arrives.
        waitFor(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("userid"));
        assertEquals("b1", next.getStringExtra("business"));
        Map<String, String> saved = server.course(next.getStringExtra("courseid"));
        assertEquals("课程", saved.get("coursename"));
        // Position 0 on each wheel maps to ids c1, l1 and t1, and the dates come in the yyyy-MM-dd
        // form that DateWheel writes.
        assertEquals("c1 l1 t1 p1,p3 简介 目标 2026-01-10 2026-01-10", String.join(" ", saved.get("training"),
                saved.get("course_level"), saved.get("course_label"), saved.get("post"), saved.get("introduction"),
                saved.get("target"), saved.get("starttime"), saved.get("endtime")));
        // The cover is uploaded, and the course stores the server's files URL for it, not the
        // local path.
        assertTrue(saved.get("file").startsWith("http://127.0.0.1:8090/files/"));
    }

    @Test
    public void completeClosesTheStackedScreensAndEditUpdatesTheSameCourse() throws Exception {
        UnnamedCourseActivity course = open(new Intent().putExtra("business", "b1").putExtra("userid", "u1"));
        fill(course);
        tap(course.findViewById(R.id.right_text));
        waitFor(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent next = shadowOf(course).getNextStartedActivity();
        // The picture screen is only created, which is enough for it to be one of the screens that
        // completion finishes.
        Activity pictures = Robolectric.buildActivity(SelectPictureActivity.class, next).create().get();
        tap(course.findViewById(R.id.tv_complete));
        waitFor(course::isFinishing);
        // Completion finishes the stacked screens and raises the static flag that MainActivity
        // consumes on resume.
        assertTrue(pictures.isFinishing() && MainActivity.isCourseid);
        String id = MainActivity.courseid;
        assertEquals(next.getStringExtra("courseid"), id);

        // The edit screen also needs the display names of the type, level and label, which are
        // added to the stored record.
        JSONObject stored = new JSONObject(server.course(id)).put("trainingtypename", "管理类")
                .put("levelname", "初级").put("labelname", "协作");
        UnnamedCourseActivity edit = open(new Intent().putExtra("editCourse", new EditCourse(stored)));
        // In edit mode the right text is empty, so there is no next step, only completion.
        assertEquals("", text(edit, R.id.right_text));
        // The cover loads from the stored URL, and the label list must load before the stored
        // label can be matched.
        waitFor(() -> ((ImageView) edit.findViewById(R.id.iv_course_cover)).getDrawable() != null
                && !field(edit, "courseLabels").isEmpty());
        input(edit, R.id.course_name, "新课程");
        tap(edit.findViewById(R.id.tv_complete));
        waitFor(edit::isFinishing);
        assertEquals(id, MainActivity.courseid);
        // The same id is updated; the label saved is t2, matched from the labelname added above,
        // not the t1 picked originally.
        assertEquals("新课程 c1 l1 t2", String.join(" ", server.course(id).get("coursename"),
                server.course(id).get("training"), server.course(id).get("course_level"), server.course(id).get("course_label")));
    }

    @Test
    public void eachMissingFieldAndAnEndBeforeTheStartStopTheSave() throws Exception {
        // Each refusal below names the first missing field in the order the screen checks them.
        UnnamedCourseActivity course = open(new Intent().putExtra("business", "b1"));
        saveRefused(course, "课程名称必填");
        input(course, R.id.course_name, "课程");
        saveRefused(course, "课程封面必填");
        cover(course);
        saveRefused(course, "课程分类必填");
        pick(course, R.id.course_classification, 0, "courseLevelList");
        saveRefused(course, "课程级别必填");
        pick(course, R.id.course_level, 0, "courseLabelList");
        // Month indexes are zero-based: the start is the first day of month index 1 and the end is
        // the 31st of month index 0, one day earlier. No label has been picked, yet the date check
        // is reached.
        date(course, R.id.opening_time, 2026, 1, 1);
        date(course, R.id.end_time, 2026, 0, 31);
        saveRefused(course, "结束时间必须大于或者等于开启时间");
    }

    @Test
    public void aSaveTheServerRefusesClosesTheWaitingDialogAndSaysWhy() throws Exception {
        // Course 99 is unknown to the server, and the cover is a local temporary file.
        UnnamedCourseActivity edit = open(new Intent().putExtra("editCourse", new EditCourse(new JSONObject()
                .put("id", "99").put("business", "b1").put("coursename", "课程").put("file", cover().getPath()).put("trainingtypename", "管理类")
                .put("levelname", "初级"))));
        waitFor(() -> ((ImageView) edit.findViewById(R.id.iv_course_cover)).getDrawable() != null);
        tap(edit.findViewById(R.id.tv_complete));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's reason, including the course id.
        assertEquals("保存失败：没有课程 99", ShadowToast.getTextOfLatestToast());
        // The waiting dialog is dismissed and the screen stays open, so the user can retry.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !edit.isFinishing());
    }

    private static UnnamedCourseActivity open(Intent intent) throws Exception {
        UnnamedCourseActivity course = Robolectric.buildActivity(UnnamedCourseActivity.class, intent).setup().get();
        // Classifications load in the background, and nothing can be picked until the list has
        // entries.
        waitFor(() -> !field(course, "courseClassificationList").isEmpty());
        return course;
    }

    private static void fill(UnnamedCourseActivity course) throws Exception {
        input(course, R.id.course_name, "课程");
        cover(course);
        // Each pick loads the list of the next row, which must be waited for before that row can
        // be picked.
        pick(course, R.id.course_classification, 0, "courseLevelList");
        pick(course, R.id.course_level, 0, "courseLabelList");
        pick(course, R.id.course_label, 0, null);
    }

    private static void saveRefused(UnnamedCourseActivity course, String toast) throws Exception {
        tap(course.findViewById(R.id.right_text));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refusal shows its toast before any waiting dialog opens; the latest dialog may be an
        // earlier wheel dialog or null, and neither is a ProgressDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Types the text on the input screen that the row opens. */
    private static void input(Activity course, int row, String text) throws Exception {
        tap(course.findViewById(row));
        Intent request = shadowOf(course).getNextStartedActivity();
        InputPageActivity input = Robolectric.buildActivity(InputPageActivity.class, request).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        tap(input.findViewById(R.id.right_text));
        // The editor's RESULT_OK intent is delivered as the reply to the request the row started.
        shadowOf(course).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    /** Picks a picture as the cover, as the picture selector returns it. */
    private static void cover(Activity course) throws Exception {
        tap(course.findViewById(R.id.course_cover));
        LocalMedia media = new LocalMedia();
        media.setCompressPath(cover().getPath());
        // putIntentResult packs the list of chosen media into an intent, and the compress path set
        // above is the file the screen uses as the cover.
        shadowOf(course).receiveResult(shadowOf(course).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    private static File cover() throws Exception {
        // Written as a small temporary .png file that the screen can display as the cover.
        File file = File.createTempFile("cover", ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file;
    }

    /** Picks an entry on the row's wheel; the list it loads next, when it names one, is awaited. */
    private static void pick(Activity course, int row, int position, String loads) throws Exception {
        tap(course.findViewById(row));
        ((NumberPicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setValue(position);
        confirm();
        if (loads != null) {
            // The field name refers to a private list on the screen that is filled in the
            // background after the pick.
            waitFor(() -> !field(course, loads).isEmpty());
        }
    }

    private static void date(Activity course, int row, int year, int month, int day) throws Exception {
        tap(course.findViewById(row));
        ((DatePicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).updateDate(year, month, day);
        confirm();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<?> field(Object object, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so the field must be
            // declared there and not in a superclass.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (List<?>) field.get(object);
        } catch (ReflectiveOperationException e) {
            // Turning a reflection failure into an AssertionError fails the test, even when this
            // runs inside a waitFor condition.
            throw new AssertionError(e);
        }
    }
}

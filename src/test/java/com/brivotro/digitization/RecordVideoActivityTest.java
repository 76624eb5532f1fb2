/*
 * Exercises the recording screen with the real ScreenRecordService bound in-process, a
 * screen-capture consent answered through receiveResult, and the main looper's clock advanced by
 * hand. The first test pages the picture banner, records with a pause, and checks that the file
 * and the recorded seconds reach CreateCourseActivity. The second checks that save and delete
 * refuse before any recording, that a refused capture resets the button, and that a projection
 * stopped by the system ends the recording before delete removes the file and resets the screen.
 */
package com.brivotro.digitization;

import static com.brivotro.digitization.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.service.ScreenRecordService;
import com.brivotro.digitization.service.ScreenUtil;
import com.brivotro.digitization.ui.createcourse.view.CreateCourseActivity;
import com.brivotro.digitization.ui.recordvideo.view.RecordVideoActivity;
import com.brivotro.digitization.util.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {
    /**
     * Rebuilt before each test, so no timer or recording state carries over between tests.
     */
    private RecordVideoActivity record;
    /**
     * Captured from the proxy projection's start call, so a test can end the projection the way
     * the system does.
     */
    private IMediaProjectionCallback projectionCallback;

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        // The shadow application answers bindService for this component with the service's own
        // binder, so the screen drives the service instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                service.onBind(null));
        // Two pictures give the banner a second page to move to; the list travels as a
        // Serializable ArrayList.
        Intent intent = new Intent().putExtra("path", new ArrayList<>(Arrays.asList(new PictureList("/a.jpg"),
                new PictureList("/b.jpg")))).putExtra("courseid", "c1").putExtra("business", "b1").putExtra("userid", "u1");
        record = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().get();
    }

    @Test
    public void recordsWithPauseAndHandsTheFileToCreateCourse() throws Exception {
        // The second thumbnail in the strip selects banner page index 1.
        tap(((LinearLayout) record.findViewById(R.id.ll_add_img)).getChildAt(1));
        assertEquals(1, ((Banner) record.findViewById(R.id.banner)).getCurrentItem());
        startRecording();
        // Advancing the looper by three seconds runs three timer ticks, which the screen shows as
        // minutes:seconds, "0:03".
        seconds(3);
        assertEquals("0:03", text(R.id.tv_time));
        // The same control pauses a running recording, and its label switches to the resume text.
        tap(record.findViewById(R.id.ll_sound));
        assertEquals("继续录制", text(R.id.tv_sound));
        seconds(2);
        // Paused seconds are not counted: two more seconds still leave 0:03.
        assertEquals("0:03", text(R.id.tv_time));
        tap(record.findViewById(R.id.ll_sound));
        assertEquals("暂停", text(R.id.tv_sound));
        // After resuming, one more second makes 3 + 1 = 4 recorded seconds, the value the "time"
        // extra must carry.
        seconds(1);
        // The file is created at the path the service reports once recording has started, as a
        // device recorder would have written it.
        String file = recorded();

        // Save hands the file and duration on and finishes this screen.
        tap(record.findViewById(R.id.ll_save));
        Intent create = shadowOf(record).getNextStartedActivity();
        assertEquals(CreateCourseActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(file, create.getStringExtra("file"));
        assertEquals(4, create.getIntExtra("time", 0));
        assertEquals("c1", create.getStringExtra("courseid"));
        assertTrue(record.isFinishing());
        Activity shown = Robolectric.buildActivity(CreateCourseActivity.class, create).setup().get();
        // CreateCourseActivity shows the path and the duration on two lines.
        assertEquals(file + "\n0:04", ((TextView) shown.findViewById(R.id.tv_record)).getText().toString());
    }

    @Test
    public void refusedCaptureResetsAndDeleteStartsAfresh() throws Exception {
        tap(record.findViewById(R.id.ll_save));
        // Save and delete both refuse with the same toast while nothing has been recorded.
        assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());
        // The reset makes the next assertion see a toast from the delete tap, not the leftover one
        // from save.
        ShadowToast.reset();
        tap(record.findViewById(R.id.ll_delete));
        assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());

        tap(record.findViewById(R.id.ll_sound));
        // The consent request started by the tap is answered as cancelled, which must give the
        // refusal toast and put the label back to the start text.
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("拒绝录屏", ShadowToast.getTextOfLatestToast());
        assertEquals("开始录制", text(R.id.tv_sound));

        startRecording();
        seconds(2);
        // The system ends the projection: the recording ends with it.
        projectionCallback.onStop();
        // After onStop, the timer stays at the two seconds recorded before the projection ended,
        // even though the looper runs two more seconds.
        seconds(2);
        assertEquals("0:02", text(R.id.tv_time));
        File file = new File(recorded());
        tap(record.findViewById(R.id.ll_delete));
        assertFalse(file.exists());
        assertNull(ScreenUtil.getScreenRecordFilePath());
        // Delete removes the file, clears the service's path, and puts both the time and the label
        // back to their start values.
        assertEquals("0:00 开始录制", text(R.id.tv_time) + " " + text(R.id.tv_sound));
    }

    /** Taps record and grants screen capture, as the system's dialog would. */
    private void startRecording() throws Exception {
        // With nothing recording, this tap asks for screen capture with startActivityForResult
        // using request code 1.
        tap(record.findViewById(R.id.ll_sound));
        ShadowActivity.IntentForResult capture = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        // attachInterface below makes queryLocalInterface on this binder return the proxy, so the
        // platform uses the proxy in-process instead of a remote call.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // The framework hands its stop callback to start; keeping it lets a test call
                    // onStop later.
                    if (method.getName().equals("start")) {
                        projectionCallback = (IMediaProjectionCallback) args[0];
                    }
                    Class<?> type = method.getReturnType();
                    // asBinder-style methods get the binder, boolean methods get true, int methods
                    // get 0, and everything else, including void methods, gets null.
                    return type == IBinder.class ? binder : type == boolean.class ? true : type == int.class ? 0 : null;
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        // This is the extra the platform reads the projection binder from when the result is
        // turned into a MediaProjection.
        Intent grant = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        shadowOf(record).receiveResult(capture.intent, Activity.RESULT_OK, grant);
        // The pause label shows that recording is now running.
        assertEquals("暂停", text(R.id.tv_sound));
    }

    /** The recorder's file, written as the device's recorder would. */
    private static String recorded() throws Exception {
        // The path is set once recording starts; createNewFile must return true, so a file left
        // over from an earlier run fails the test.
        File file = new File(ScreenUtil.getScreenRecordFilePath());
        assertTrue(file.createNewFile());
        return file.getPath();
    }

    private static void seconds(int seconds) {
        // idleFor moves the paused looper's clock forward and runs each delayed task that falls
        // due, so per-second ticks run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) record.findViewById(id)).getText().toString();
    }
}

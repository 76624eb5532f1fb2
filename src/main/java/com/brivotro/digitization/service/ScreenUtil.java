/*
 * A static front for one bound ScreenRecordService and the listeners it notifies. The binding
 * screen passes the service in with setScreenService. A screen then calls startScreenRecord,
 * forwards the grant from its onActivityResult to setUpData, and may later pause, resume and stop.
 * Afterwards getScreenRecordFilePath gives the file until clear drops it.
 */
package com.brivotro.digitization.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen recording as the screens drive it, through the bound ScreenRecordService.
 */
public class ScreenUtil {
    private static ScreenRecordService screenService;
    /**
     * Package-private so that ScreenRecordService can walk the list when it broadcasts.
     */
    static final List<RecordListener> recordListeners = new ArrayList<>();

    public interface RecordListener {
        void onStartRecord();

        void onPauseRecord();

        void onResumeRecord();

        void onStopRecord(String stopTip);

        void onRecording(String timeTip);

        void onTime(int i);
    }

    public static void setScreenService(ScreenRecordService service) {
        screenService = service;
    }

    public static void addRecordListener(RecordListener listener) {
        // A listener added twice still gets each event only once.
        if (!recordListeners.contains(listener)) {
            recordListeners.add(listener);
        }
    }

    /**
     * Asks the user for screen capture; the grant comes back to the activity's onActivityResult.
     */
    public static void startScreenRecord(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /**
     * Hands the capture grant to the service, which starts recording.
     */
    public static void setUpData(int resultCode, Intent data) throws Exception {
        // Needs setScreenService to have been called first. If the recording cannot be set up, the
        // service throws and the exception reaches the caller.
        screenService.startRecord(resultCode, data);
    }

    public static void pauseRecord() {
        screenService.pauseRecord();
    }

    public static void resumeRecord() {
        screenService.resumeRecord();
    }

    public static void stopScreenRecord(Context context) {
        // Unlike pause and resume, this method and the two below tolerate an unset service and
        // then do nothing.
        if (screenService != null) {
            screenService.stopRecord("录屏已结束");
        }
    }

    /**
     * The current recording's file, null when there is none.
     */
    public static String getScreenRecordFilePath() {
        return screenService == null ? null : screenService.getRecordFilePath();
    }

    public static void clear() {
        if (screenService != null) {
            screenService.clear();
        }
    }
}

/*
 * Records the screen by mirroring it onto a MediaRecorder's input surface through a
 * MediaProjection virtual display. A bound client gets the service through RecordBinder, passes
 * the capture grant to startRecord, and may then pause, resume and stop. While recording, a clock
 * on the main looper ticks once a second; each tick and each state change is broadcast to the
 * listeners kept in ScreenUtil. The output path survives stopRecord so the caller can still read
 * it, until clear() drops it.
 */
package com.brivotro.digitization.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Records the screen with the microphone's sound into an .mp4, counting the seconds as it goes.
 */
public class ScreenRecordService extends Service {
    /**
     * A main-looper handler: clock ticks and the projection's stop callback both run on the main
     * thread, so they never race with each other.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String recordFilePath;
    private boolean running;
    /**
     * Seconds recorded so far. Pause keeps the count so resume carries on from it, and only
     * startRecord resets it.
     */
    private int seconds;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            seconds++;
            // E.g. 75 seconds gives "1:15"; minutes are not capped at 59, so 3725 gives "62:05".
            String timeTip = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
            tell(listener -> listener.onRecording(timeTip));
            tell(listener -> listener.onTime(seconds));
            // Re-posts itself; pause and stop end the loop by removing it from the handler.
            handler.postDelayed(this, 1000);
        }
    };

    public class RecordBinder extends Binder {
        public ScreenRecordService getRecordService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void startRecord(int resultCode, Intent data) throws Exception {
        // resultCode and data must be the ones returned for the capture intent that
        // ScreenUtil.startScreenRecord launched.
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        // The system stopping the projection ends the recording too.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord("录屏已结束");
            }
        }, handler);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        // A new name for each recording, built from the current time in milliseconds, so earlier
        // files are never overwritten.
        recordFilePath = new File(folder, "record_" + System.currentTimeMillis() + ".mp4").getPath();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then output file and
        // encoders, then prepare. Setting them out of order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordFilePath);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Recorded at the display's full pixel size, e.g. 1080 × 2340, matching the virtual
        // display below.
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        // 5 × 1024 × 1024 = 5,242,880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.prepare();
        // The recorder's surface exists only after prepare, so the virtual display is created
        // between prepare and start; AUTO_MIRROR makes it show the screen's content.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        // running is set only after start succeeds; a throw above leaves it false and reaches the
        // caller.
        running = true;
        seconds = 0;
        handler.postDelayed(clock, 1000);
        tell(listener -> listener.onStartRecord());
    }

    public void pauseRecord() {
        if (running) {
            running = false;
            mediaRecorder.pause();
            handler.removeCallbacks(clock);
            tell(listener -> listener.onPauseRecord());
        }
    }

    public void resumeRecord() {
        // mediaRecorder is null before any start and after stop, so resume does nothing then.
        if (mediaRecorder != null && !running) {
            running = true;
            mediaRecorder.resume();
            handler.postDelayed(clock, 1000);
            tell(listener -> listener.onResumeRecord());
        }
    }

    /**
     * Stops and releases everything; the file stays until clear().
     */
    public void stopRecord(String stopTip) {
        if (mediaRecorder == null) {
            return;
        }
        // The clock is removed first so that no tick is broadcast after the stop.
        handler.removeCallbacks(clock);
        running = false;
        try {
            // stop throws when no data has been recorded yet, e.g. a stop right after the start.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file holds nothing worth keeping.
        }
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        // The field is cleared before stop(), which triggers the onStop callback registered above.
        // That callback calls stopRecord again, which returns at once because mediaRecorder is
        // already null.
        MediaProjection projection = mediaProjection;
        mediaProjection = null;
        projection.stop();
        tell(listener -> listener.onStopRecord(stopTip));
    }

    /**
     * Calls each listener in turn on the calling thread, in the order the listeners were added.
     */
    private void tell(Consumer<ScreenUtil.RecordListener> event) {
        for (ScreenUtil.RecordListener listener : ScreenUtil.recordListeners) {
            event.accept(listener);
        }
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void clear() {
        recordFilePath = null;
    }
}

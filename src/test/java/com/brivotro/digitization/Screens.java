/*
 * Acts on views and dialogs as a user would, then drains the main looper so the work the screens
 * post has run before the next assertion. tap first zeroes NoDoubleClickUtils' private timestamp
 * by reflection, so taps made in quick succession are never rejected as double clicks.
 */
package com.brivotro.digitization;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.brivotro.digitization.util.NoDoubleClickUtils;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What a user does on the screens: taps (a second apart), waits, confirms dialogs. */
public class Screens {

    public static void tap(View view) throws Exception {
        Field last = NoDoubleClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so the target object is null; with 0 stored, the next isFastClick
        // sees a gap far over one second.
        last.setLong(null, 0);
        // performClick returns true only when a click listener is attached, so tapping a view with
        // no handler fails here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the condition holds, the main looper running meanwhile; at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make the ten-second bound; the sleep lets background threads finish,
        // and idle then runs the callbacks they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so that a timeout fails instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Confirms the dialog on screen. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button runs the dialog's listener, such as DateWheel writing the chosen
        // value into its row, and idle runs whatever that listener posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Keeps at most one non-cancelable, indeterminate progress dialog per screen; showing a new one
 * first dismisses the current one, and dismiss does nothing when none is shown.
 */
package com.brivotro.digitization.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {
    private ProgressDialog waitingDialog;

    public void showWaitingDialog(String text) {
        dismiss();
        waitingDialog = ProgressDialog.show(this, null, text, true, false);
    }

    public void dismiss() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}

/*
 * Builds dialogs around a NumberPicker or a DatePicker, and only the positive button writes the
 * choice into the caller's TextView; the negative button leaves the TextView unchanged. The text
 * wheel shows the list entries as labels over values 0 to size-1, so the picker's value is also
 * the list position that the optional callback receives.
 */
package com.brivotro.digitization.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Wheels in a dialog: a text wheel over a list, or a date wheel; confirming writes the choice into
 * the given TextView.
 */
public class DateWheel {
    /**
     * Used both to build each picker and to build the dialog that holds it.
     */
    private final Context context;

    public DateWheel(Context context, WindowManager windowManager) {
        this.context = context;
    }

    /**
     * On confirm, selected is called first and then selectItem with the chosen list position.
     */
    public interface YMDClickCallback {
        void selected();

        void selectItem(int position);
    }

    public void showTextWheel(List<String> items, TextView textView) {
        showTextWheel(items, textView, null);
    }

    /**
     * The callback is told on confirm even for an empty list; its callers check the size.
     */
    public void showTextWheel(List<String> items, TextView textView, YMDClickCallback callback) {
        NumberPicker picker = new NumberPicker(context);
        // For an empty list, setMaxValue(-1) would throw, so the range is left at its default; the
        // picker then reports value 0.
        if (!items.isEmpty()) {
            picker.setDisplayedValues(items.toArray(new String[0]));
            picker.setMaxValue(items.size() - 1);
        }
        // With wrapping off, the wheel stops at the first and last entries instead of looping past
        // them.
        picker.setWrapSelectorWheel(false);
        new AlertDialog.Builder(context).setView(picker).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    int position = picker.getValue();
                    if (!items.isEmpty()) {
                        textView.setText(items.get(position));
                    }
                    if (callback != null) {
                        callback.selected();
                        callback.selectItem(position);
                    }
                }).show();
    }

    public void showDateWheel(TextView textView) {
        DatePicker picker = new DatePicker(context);
        // DatePicker months are zero-based, so 1 is added: month 0, day 5 gives "...-01-05".
        // Locale.US keeps the digits ASCII, and the padded yyyy-MM-dd form is the one
        // RL_TimeUtil.timeStrToSecond parses.
        new AlertDialog.Builder(context).setView(picker).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> textView.setText(String.format(Locale.US,
                        "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth())))
                .show();
    }
}

package com.sysaria.android;

import android.app.Activity;

/**
 * A two-button dialog for the engine, which polls the result: -1 until a button is pressed,
 * then 1 or 2.
 */
public class AlertDialog {
    private final Activity activity;
    private final String title;
    private final String message;
    private final String button1;
    private final String button2;
    /**
     * Volatile so that a poll from another thread sees the write made by the button callback on
     * the UI thread.
     */
    private volatile int result = -1;

    public AlertDialog(Activity activity, String title, String message, String button1, String button2) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.button1 = button1;
        this.button2 = button2;
    }

    public void showDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button1, (dialog, which) -> result = 1)
                .setNegativeButton(button2, (dialog, which) -> result = 2)
                .show();
    }

    public int getDialogResult() {
        return result;
    }
}

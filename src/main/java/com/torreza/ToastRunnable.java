/*
 * Holds an activity, text and duration so showToastOnUiThread can post a toast to the UI thread
 * with runOnUiThread; run shows it with those values.
 */
package com.torreza;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Activity activity;
    final String message;
    final int duration;

    ToastRunnable(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        Toast.makeText(this.activity, this.message, this.duration).show();
    }
}

/*
 * Checks that the main activity restores the call mode spinner from the "settings" preferences,
 * writes a new selection back under "callMode", and that its button starts the logger's status
 * request service.
 */
package com.torreza.ultra.gps.ugl_widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void restoresAndSavesCallModeAndRequestsStatus() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        // Storing 2 before launch shows that the spinner position is read from the preference, not
        // from a default.
        prefs.edit().putInt("callMode", 2).commit();
        UGL_WidgetActivity activity = Robolectric.setupActivity(UGL_WidgetActivity.class);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        ShadowLooper.idleMainLooper();
        assertEquals(2, spinner.getSelectedItemPosition());

        // Selecting a position writes it back once the looper has delivered the selection, so the
        // looper is idled before reading.
        spinner.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, prefs.getInt("callMode", 0));

        // The button sends a Request_Status intent to the RemoteService of the Ultra GPS Logger
        // package.
        activity.findViewById(R.id.button).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("Request_Status", sent.getAction());
        assertEquals("com.torreza.ultra.gps.logger.RemoteService", sent.getComponent().getClassName());
    }
}

/*
 * Smoke run that builds the main activity, registers a widget with the shadow AppWidgetManager,
 * and opens the setup activity with an ACTION_APPWIDGET_CONFIGURE intent for that widget. It
 * asserts nothing, so it passes unless a screen throws during setup, and its value lies in the
 * listing it prints to standard output.
 */
package com.torreza.ultra.gps.ugl_widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host as a phone does: the launcher activity, then a newly placed widget
 * and its setup screen. Prints what each screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        UGL_WidgetActivity main = Robolectric.setupActivity(UGL_WidgetActivity.class);
        print("Main screen, call mode", (Spinner) main.findViewById(R.id.spinner));

        // The widget must be registered with the shadow manager before the setup activity starts,
        // or that activity would have no widget to configure.
        int appWidgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(UGL_WidgetProvider.class, R.layout.widget_layout);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        UGL_AppWidgetConfigure configure = Robolectric.buildActivity(UGL_AppWidgetConfigure.class, intent).setup().get();
        // Idling lets the action spinner's listener run, so the printed hint matches the
        // preselected action.
        ShadowLooper.idleMainLooper();
        System.out.println("Setup screen of widget " + appWidgetId);
        print("Target", (Spinner) configure.findViewById(R.id.apps_spinner));
        print("Action", (Spinner) configure.findViewById(R.id.actions_spinner));
        EditText field = (EditText) configure.findViewById(R.id.pars_edittext);
        System.out.println("Parameter field: \"" + field.getText() + "\", hint \"" + field.getHint() + "\"");
    }

    /**
     * Prints the selected item, then every entry with its index, which is the position
     * setSelection and getItemAtPosition use.
     */
    private static void print(String title, Spinner spinner) {
        System.out.println(title + " (selected: " + spinner.getSelectedItem() + "):");
        for (int i = 0; i < spinner.getCount(); i++) {
            System.out.println("  " + i + " " + spinner.getItemAtPosition(i));
        }
    }
}

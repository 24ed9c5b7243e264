/*
 * Robolectric tests for the widget setup activity. The activity turns a prefix of the form action,
 * optional space and text, then "@T<code>@", into spinner choices and a text field, and back again
 * on save. The helpers start the activity with a widget id and then drain the main looper, because
 * spinner selections reach their listeners only through posted messages. The save tests register a
 * real widget first, since saving also draws it and returns the id to the launcher.
 */
package com.torreza.ultra.gps.ugl_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torreza.WidgetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    /**
     * The looper is idled after setup so that the initial spinner selection has run its listener
     * before any assertion reads the hint or the visibility.
     */
    private static UGL_AppWidgetConfigure start(int appWidgetId) {
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        UGL_AppWidgetConfigure configure = Robolectric.buildActivity(UGL_AppWidgetConfigure.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return configure;
    }

    /**
     * Selects the entry whose text equals item, then idles the looper so the selection listener
     * fires; if nothing matches, the selection stays unchanged.
     */
    private static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item))
                spinner.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newWidgetShowsTargetAndActionLists() {
        UGL_AppWidgetConfigure configure = start(7);
        Spinner targets = (Spinner) configure.findViewById(R.id.apps_spinner);
        Spinner actions = (Spinner) configure.findViewById(R.id.actions_spinner);
        // A new widget offers 8 targets and 24 actions, with StartStop_Toggle preselected.
        assertEquals(8, targets.getCount());
        assertEquals(24, actions.getCount());
        assertEquals("StartStop_Toggle", actions.getSelectedItem());
    }

    @Test
    public void reopenRestoresActionTextAndTargetAndSavesThemUnchanged() {
        // Each prefix is stored, the activity reopened, and the parsed action, text and target are
        // checked; StopLog carries no text, so the field comes back empty. Saving unchanged must
        // store the identical prefix.
        reopenAndSave("TTS hi there@TALL@", "TTS", "hi there", "Target: All");
        reopenAndSave("StopLog@TUGL@", "StopLog", "", "Target: Ultra GPS Logger");
    }

    private static void reopenAndSave(String prefix, String action, String text, String target) {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // A registered widget id is needed because pressing save draws the widget.
        int appWidgetId = shadowOf(manager).createWidget(UGL_WidgetProvider.class, R.layout.widget_layout);
        UGL_AppWidgetConfigure.savePrefix(RuntimeEnvironment.getApplication(), appWidgetId, prefix);
        UGL_AppWidgetConfigure configure = start(appWidgetId);
        assertEquals(action, ((Spinner) configure.findViewById(R.id.actions_spinner)).getSelectedItem());
        assertEquals(text, ((EditText) configure.findViewById(R.id.pars_edittext)).getText().toString());
        assertEquals(target, ((Spinner) configure.findViewById(R.id.apps_spinner)).getSelectedItem());
        configure.findViewById(R.id.save_button).performClick();
        assertEquals(prefix, UGL_AppWidgetConfigure.loadPrefix(configure, appWidgetId));
    }

    @Test
    public void actionSetsHintAndVisibility() {
        UGL_AppWidgetConfigure configure = start(7);
        TextView field = (TextView) configure.findViewById(R.id.pars_edittext);
        View wildcards = configure.findViewById(R.id.showwildcards);
        // An action without a parameter hides both the field and the wildcard button and sets the
        // hint "(none)"; ChangeProfile shows them with the hint "profile".
        select(configure, R.id.actions_spinner, "StopLog");
        assertEquals("(none)", field.getHint().toString());
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertEquals(View.INVISIBLE, wildcards.getVisibility());
        select(configure, R.id.actions_spinner, "ChangeProfile");
        assertEquals("profile", field.getHint().toString());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.VISIBLE, wildcards.getVisibility());
    }

    @Test
    public void wildcardListFollowsHintAndPickReplacesText() {
        UGL_AppWidgetConfigure configure = start(7);
        TextView field = (TextView) configure.findViewById(R.id.pars_edittext);
        // The field is filled first to show that picking a wildcard replaces its text rather than
        // appending to it.
        field.setText("old");
        select(configure, R.id.actions_spinner, "MarkPOIDlg");
        configure.findViewById(R.id.showwildcards).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For MarkPOIDlg the dialog lists WidgetOptions.wildcardArray; for StartLog it lists
        // WidgetOptions.fileNameArray instead, so the list depends on the action chosen.
        assertEquals(WidgetOptions.wildcardArray.length, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(4);
        assertEquals("#ND#", field.getText().toString());

        select(configure, R.id.actions_spinner, "StartLog");
        configure.findViewById(R.id.showwildcards).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(WidgetOptions.fileNameArray[0], dialog.getListView().getItemAtPosition(0));
        shadowOf(dialog).clickOnItem(8);
        assertEquals("#FN##yyyy#-#MM#-#dd#", field.getText().toString());
    }

    @Test
    public void saveStoresPrefixDrawsWidgetAndReturnsOk() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int appWidgetId = shadowOf(manager).createWidget(UGL_WidgetProvider.class, R.layout.widget_layout);
        UGL_AppWidgetConfigure configure = start(appWidgetId);
        select(configure, R.id.apps_spinner, "Target: All");
        select(configure, R.id.actions_spinner, "TTS");
        ((EditText) configure.findViewById(R.id.pars_edittext)).setText("hi");
        configure.findViewById(R.id.save_button).performClick();

        // The stored prefix is the action, a space, the text, then the code for "Target: All", and
        // the widget label shows the action and the text on two lines.
        assertEquals("TTS hi@TALL@", UGL_AppWidgetConfigure.loadPrefix(configure, appWidgetId));
        TextView label = (TextView) shadowOf(manager).getViewFor(appWidgetId).findViewById(R.id.appwidget_text);
        assertEquals("TTS\nhi", label.getText().toString());
        // The activity must return RESULT_OK with the same widget id and then finish; the launcher
        // relies on this result to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(appWidgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.isFinishing());
    }

    @Test
    public void noWidgetIdToastsAndCloses() {
        // Without the widget id extra, the activity shows the error toast and closes right away.
        UGL_AppWidgetConfigure configure = Robolectric.buildActivity(UGL_AppWidgetConfigure.class).setup().get();
        assertEquals("No widget ID. Launcher error.", ShadowToast.getTextOfLatestToast());
        assertTrue(configure.isFinishing());
    }
}

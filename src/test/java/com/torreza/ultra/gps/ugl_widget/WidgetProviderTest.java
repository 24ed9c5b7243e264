/*
 * Robolectric tests for the widget provider. Intents are sent as explicit broadcasts to it, and
 * the tests then inspect the services and activities it starts, the RemoteViews drawn for each
 * widget id, and the per-widget rows in WidgetData. Each widget is created with a stored prefix,
 * an action optionally followed by "@T<code>@", and the target code chooses which logger packages
 * receive the command. Installed packages and the stored call mode also steer routing, which is
 * why setUp clears the static maps that would otherwise carry over between tests.
 */
package com.torreza.ultra.gps.ugl_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    /**
     * Package names of the three logger apps; the expected service and activity class names are
     * built from them.
     */
    static final String UGL = "com.torreza.ultra.gps.logger";
    static final String LITE = "com.torreza.lite.gps.logger";
    static final String EZ = "com.torreza.eztracks";

    Application app;
    AppWidgetManager manager;
    /**
     * Shadow of the application, used to pop the started services and activities in the order they
     * were started.
     */
    ShadowApplication host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        host = shadowOf(app);
        // The label and row maps are static and live on across tests, while widget ids start anew.
        UGL_WidgetProvider.startLabels.clear();
        UGL_WidgetProvider.startDialogLabels.clear();
        WidgetData.line1Map.clear();
        WidgetData.line2Map.clear();
    }

    /**
     * Registers a widget and stores its prefix, then clears the started services so that only
     * intents sent by the test itself are counted.
     */
    int widget(String prefix) {
        int appWidgetId = shadowOf(manager).createWidget(UGL_WidgetProvider.class, R.layout.widget_layout);
        UGL_AppWidgetConfigure.savePrefix(app, appWidgetId, prefix);
        host.clearStartedServices();
        return appWidgetId;
    }

    /**
     * setClass makes the broadcast explicit so the provider receives it, and idling the looper
     * delivers it before the call returns.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent.setClass(app, UGL_WidgetProvider.class));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A tap is the provider's click broadcast, with the full prefix, target code included, in the
     * "Action" extra.
     */
    void tap(String action) {
        send(new Intent(UGL_WidgetProvider.clickAction).putExtra("Action", action));
    }

    /**
     * Returns the class name of the next started service, or null once none remain, so a trailing
     * null proves no extra intent was sent.
     */
    String nextService() {
        Intent sent = host.getNextStartedService();
        return sent == null ? null : sent.getComponent().getClassName();
    }

    /**
     * Installs a package with a MAIN/LAUNCHER activity, so that package-manager lookups for a
     * launchable app find it, as the automatic target does.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    View view(int appWidgetId, int id) {
        return shadowOf(manager).getViewFor(appWidgetId).findViewById(id);
    }

    @Test
    public void updateDrawsLabelBackgroundIconAndRequestsStatus() throws Exception {
        // A PauseLog widget is expected to draw its label with the orange background and the pause
        // icon, and the update also asks the logger for its status.
        int appWidgetId = widget("PauseLog@TUGL@");
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));

        assertEquals("PauseLog", ((TextView) view(appWidgetId, R.id.appwidget_text)).getText().toString());
        assertEquals(R.drawable.selector_icon_orange, shadowOf(view(appWidgetId, R.id.LL_Widget).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pause_new3, shadowOf(((ImageView) view(appWidgetId, R.id.ImgButton)).getDrawable()).getCreatedFromResId());
        Intent request = host.getNextStartedService();
        assertEquals("Request_Status", request.getAction());
        assertEquals(UGL + ".RemoteService", request.getComponent().getClassName());
    }

    @Test
    public void tapRoutesByTargetCode() {
        // The TUGL code sends only to the Ultra GPS Logger RemoteService, with the action stripped
        // of its suffix, origin "Widget", and call mode 0 when no preference is set.
        tap("StartLog@TUGL@");
        Intent sent = host.getNextStartedService();
        assertEquals(UGL + ".RemoteService", sent.getComponent().getClassName());
        assertEquals("StartLog", sent.getAction());
        assertEquals("Widget", sent.getStringExtra("origin"));
        assertEquals(0, sent.getIntExtra("callmode", -1));

        // Combined codes fan out in a fixed order: TUGLEZ to UGL then EZ, TALL to UGL, LITE, then
        // EZ.
        tap("StartLog@TUGLEZ@");
        assertEquals(Arrays.asList(UGL + ".RemoteService", EZ + ".RemoteService"), Arrays.asList(nextService(), nextService()));
        tap("StartLog@TALL@");
        assertEquals(Arrays.asList(UGL + ".RemoteService", LITE + ".RemoteService", EZ + ".RemoteService"),
                Arrays.asList(nextService(), nextService(), nextService()));
        // With only EZ installed, TAUTO picks EZ; once LITE is installed as well, a prefix with no
        // target goes only to LITE, and the final null shows that exactly one service was started.
        install(EZ);
        tap("StartLog@TAUTO@");
        assertEquals(EZ + ".RemoteService", nextService());
        install(LITE);
        tap("StartLog");
        assertEquals(LITE + ".RemoteService", nextService());
        assertNull(nextService());
    }

    @Test
    public void tapRoutesByCallMode() {
        // Call mode 2 sends to the target's GPSService instead of its RemoteService.
        app.getSharedPreferences("settings", 0).edit().putInt("callMode", 2).commit();
        tap("StopLog@TEZ@");
        assertEquals(EZ + ".GPSService", nextService());

        app.getSharedPreferences("settings", 0).edit().putInt("callMode", 3).commit();
        // Call mode 3 starts the target's UGLStartupHlpActivity with the action and mode as
        // extras, and no service at all.
        tap("StopLog@TEZ@");
        Intent started = host.getNextStartedActivity();
        assertEquals(EZ + ".UGLStartupHlpActivity", started.getComponent().getClassName());
        assertEquals("StopLog", started.getAction());
        assertEquals(3, started.getIntExtra("callmode", -1));
        assertNull(nextService());
    }

    @Test
    public void unknownActionToasts() {
        // An unrecognised action shows a toast naming it without the target suffix, and nothing is
        // started.
        tap("Dance@TUGL@");
        assertEquals("Unknown action: Dance", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
    }

    @Test
    public void statusUpdateChangesMatchingWidgetsOnly() {
        int ugl = widget("StartStop_Toggle@TUGL@");
        int ez = widget("StartStop_Toggle@TEZ@");
        ArrayList<String> keys = new ArrayList<String>(Arrays.asList("Distance"));
        ArrayList<String> vals = new ArrayList<String>(Arrays.asList("12 km"));
        // The update names the package that sent it, so only widgets aimed at that package change:
        // the UGL toggle turns into a red StopLog, while the EZ toggle keeps StartLog.
        send(new Intent("com.torreza.ultra.gps.STATUS_UPDATE").putExtra("pkg", UGL).putExtra("log_active", "true")
                .putStringArrayListExtra("keys", keys).putStringArrayListExtra("vals", vals));

        assertEquals("StopLog", ((TextView) view(ugl, R.id.appwidget_text)).getText().toString());
        assertEquals(R.drawable.selector_icon_red, shadowOf(view(ugl, R.id.LL_Widget).getBackground()).getCreatedFromResId());
        assertEquals("StartLog", ((TextView) view(ez, R.id.appwidget_text)).getText().toString());
        // The keys and values from the update are stored per widget id as its two row lists.
        assertEquals(keys, WidgetData.line1Map.get(ugl));
        assertEquals(vals, WidgetData.line2Map.get(ugl));
        assertEquals(Arrays.asList("Ultra GPS Logger"), WidgetData.line1Map.get(ez));
    }

    @Test
    public void lockscreenShowsFourButtonsAndRows() {
        // Even when no logger is installed, a Lockscreen widget set to TAUTO still draws all four
        // buttons, the fourth being MarkPOI.
        int bare = widget("Lockscreen@TAUTO@");
        UGL_WidgetProvider.updateWidget(app, manager, bare);
        assertEquals("MarkPOI", ((TextView) view(bare, R.id.appwidget_text4)).getText().toString());

        install(UGL);
        int appWidgetId = widget("Lockscreen@TUGL@");
        UGL_WidgetProvider.updateWidget(app, manager, appWidgetId);
        assertEquals("StartLog", ((TextView) view(appWidgetId, R.id.appwidget_text)).getText().toString());
        assertEquals("StartLogDlg", ((TextView) view(appWidgetId, R.id.appwidget_text2)).getText().toString());
        assertEquals("PauseLog", ((TextView) view(appWidgetId, R.id.appwidget_text3)).getText().toString());
        assertEquals("MarkPOI", ((TextView) view(appWidgetId, R.id.appwidget_text4)).getText().toString());

        // The first and third buttons go through a broadcast to the provider, which then starts
        // the service, so the looper is idled before reading it; the second and fourth start an
        // activity at once.
        view(appWidgetId, R.id.LL_Widget).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = host.getNextStartedService();
        assertEquals("StartLog", sent.getAction());
        assertEquals(UGL + ".RemoteService", sent.getComponent().getClassName());
        view(appWidgetId, R.id.LL_Widget2).performClick();
        assertEquals("StartDlgStop_Toggle", host.getNextStartedActivity().getStringExtra("Action"));
        view(appWidgetId, R.id.LL_Widget3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("PauseResume_Toggle", host.getNextStartedService().getAction());
        view(appWidgetId, R.id.LL_Widget4).performClick();
        assertEquals("MarkPOIDlg", host.getNextStartedActivity().getStringExtra("Action"));

        // The row service is bound with the widget id, and for this widget its factory yields a
        // single row reading "Ultra GPS Logger".
        Intent bind = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(bind);
        assertEquals(1, rows.getCount());
        View row = rows.getViewAt(0).apply(app, null);
        assertEquals("Ultra GPS Logger", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }
}

/*
 * Drives a home- or lock-screen app widget that passes button taps on to one or more companion
 * logger packages and redraws itself from the status data they broadcast. A tap arrives in
 * onReceive as a click broadcast. Its Action extra holds the widget's configured action plus an
 * optional @T...@ tag; the tag picks the target packages, and the bare action is sent to each of
 * them as a service start or an activity launch. STATUS_UPDATE broadcasts carry state, which
 * updateWidgetViews stores in the static per-widget label maps and the WidgetData line maps before
 * it rebuilds the RemoteViews. requestStatus asks a logger for fresh status whenever the widget is
 * enabled or updated.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torreza.DebugLog;
import com.torreza.LogLevel;
import com.torreza.WidgetOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UGL_WidgetProvider extends AppWidgetProvider {

    /**
     * onReceive treats this action, the same action with "_2" appended, and refreshAction on one
     * shared dispatch path. The Lockscreen layout uses the "_2" form for its pause button so that
     * its PendingIntent stays distinct from the main button's.
     */
    public static String clickAction = "com.torreza.ultra.gps.ugl_widget.CLICK";
    public static String refreshAction = "com.torreza.ultra.gps.ugl_widget.REFRESH";
    public static String logTag = "UGL_Widget";
    /**
     * Read from the "settings" preferences at the start of every onReceive and forced to 0 below
     * Android O. It picks the component suffix of the target: 2 gives .GPSService, 3 gives
     * .UGLStartupHlpActivity, and anything else gives .RemoteService. It is also forwarded to the
     * target as the "callmode" extra.
     */
    private static int callMode;
    /**
     * Per-widget button labels, keyed by app widget id. Because they are static, they outlive the
     * provider instance that handles a single broadcast, but they hold only while the process
     * lives. updateWidgetViews fills any missing id with a default such as "StartLog", and toggle
     * actions show the stored label in place of their own name.
     */
    static HashMap<Integer, String> startLabels = new HashMap<Integer, String>();
    static HashMap<Integer, String> startDialogLabels = new HashMap<Integer, String>();
    static HashMap<Integer, String> pauseLabels = new HashMap<Integer, String>();
    static HashMap<Integer, String> bluetoothLabels = new HashMap<Integer, String>();
    static HashMap<Integer, String> mockLabels = new HashMap<Integer, String>();
    static HashMap<Integer, String> profileLabels = new HashMap<Integer, String>();

    /**
     * Runs for each provider instance the system creates, so logging is initialised again and set
     * to verbose every time.
     */
    public UGL_WidgetProvider() {
        DebugLog.initLog("UGL", "widget");
        DebugLog.verbose = true;
        DebugLog.logDebug(logTag, "UGL_WidgetProvider()");
    }

    /**
     * Sends a Request_Status start to the RemoteService of one logger package. It uses the
     * UGLL-tagged package only when that package is installed and the UGL-tagged one is not;
     * otherwise it uses the UGL-tagged one, even when neither is installed. The "time" extra
     * carries the current date as text. Any exception from the start is caught, toasted and
     * logged, so it never reaches the caller.
     */
    static void requestStatus(Context context) {

        Intent intent = new Intent();

        if (DebugLog.isAppInstalled(context, "com.torreza.lite.gps.logger")) {
            if (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger")) {
                intent.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + ".RemoteService");
            } else {
                intent.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + ".RemoteService");
            }
        } else {
            intent.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + ".RemoteService");
        }

        intent.setAction("Request_Status");
        intent.putExtra("time", "" + new Date());

        try {

            DebugLog.showToastWithLevel(context, logTag, "Start Widget Request_Status", LogLevel.verbose, false);
            // From Android O on, the service is started with startForegroundService instead of
            // startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            DebugLog.showToast(context, logTag, "Start Exception Request_Status: " + e.toString());
            DebugLog.logError(logTag, "Start Exception RequestStatus", e);
        }

    }

    @Override
    public void onEnabled(Context context) {
        DebugLog.showToastWithLevel(context, logTag, "onEnabled", LogLevel.verbose, false);
        requestStatus(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        callMode = prefs.getInt("callMode", 0);

        String componentSuffix = ".RemoteService";
        final String action = intent.getAction();
        DebugLog.showToastWithLevel(context, logTag, "Action: " + action, LogLevel.verbose, false);

        DebugLog.logDebug(logTag, "onReceive: " + action + " -> " + intent.toString());
        DebugLog.logDebug(logTag, "size: " + startLabels.size());

        // The component suffix depends on callMode only from Android O on. Earlier versions always
        // use .RemoteService with a callMode of 0, which later selects startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            if (callMode == 2) {
                componentSuffix = ".GPSService";
            } else {
                if (callMode == 3) {
                    componentSuffix = ".UGLStartupHlpActivity";
                } else {
                    componentSuffix = ".RemoteService";
                }
            }
        } else {
            callMode = 0;
            componentSuffix = ".RemoteService";
        }

        if ( (action.equals( clickAction ))  || (action.equals( clickAction +"_2" ))  || (action.equals( refreshAction )) )
        {

            // Holds the configured action with an optional target tag, for example
            // "PauseLog@TUGLEZ@". With @TAUTO@ or no recognised tag, the code reaches the
            // installed-package search in the final else branch.
            String actionToExec = intent.getStringExtra("Action");
            List<Intent> intents = new ArrayList<Intent>();

            // The @T...@ suffix of the configured action selects the target app(s)
            if (actionToExec.endsWith("@TUGL@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                intents.add(i);
            } else if (actionToExec.endsWith("@TUGLL@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + componentSuffix);
                intents.add(i);
            } else if (actionToExec.endsWith("@TEZ@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.eztracks", "com.torreza.eztracks" + componentSuffix);
                intents.add(i);
            } else if (actionToExec.endsWith("@TUGLEZ@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                intents.add(i);
                Intent j = new Intent();
                j.setClassName("com.torreza.eztracks", "com.torreza.eztracks" + componentSuffix);
                intents.add(j);
            } else if (actionToExec.endsWith("@TUGLLEZ@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + componentSuffix);
                intents.add(i);
                Intent j = new Intent();
                j.setClassName("com.torreza.eztracks", "com.torreza.eztracks" + componentSuffix);
                intents.add(j);
            } else if (actionToExec.endsWith("@TUGLAL@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                intents.add(i);
                Intent j = new Intent();
                j.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + componentSuffix);
                intents.add(j);
            } else if (actionToExec.endsWith("@TALL@")) {
                Intent i = new Intent();
                i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                intents.add(i);
                Intent j = new Intent();
                j.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + componentSuffix);
                intents.add(j);
                Intent k = new Intent();
                k.setClassName("com.torreza.eztracks", "com.torreza.eztracks" + componentSuffix);
                intents.add(k);
            } else {
                // Automatic choice: the UGL-tagged package if it is installed, else the
                // UGLL-tagged one, else the EZ-tagged one. If none is installed, the UGL-tagged
                // package is still addressed, and any start error is caught in the loop below.
                if ((DebugLog.isAppInstalled(context, "com.torreza.lite.gps.logger")) || (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger"))) {
                    Intent i = new Intent();
                    if (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger")) {
                        i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                    } else {
                        i.setClassName("com.torreza.lite.gps.logger", "com.torreza.lite.gps.logger" + componentSuffix);
                    }
                    intents.add(i);
                } else {
                    if (DebugLog.isAppInstalled(context, "com.torreza.eztracks")) {
                        Intent i = new Intent();
                        i.setClassName("com.torreza.eztracks", "com.torreza.eztracks" + componentSuffix);
                        intents.add(i);
                    } else {
                        Intent i = new Intent();
                        i.setClassName("com.torreza.ultra.gps.logger", "com.torreza.ultra.gps.logger" + componentSuffix);
                        intents.add(i);
                    }
                }
            }

            // All tags are removed before matching, so "PauseLog@TUGLEZ@" becomes "PauseLog". No
            // tag contains another as a substring, so the order of these replacements does not
            // change the result.
            actionToExec = actionToExec.replace("@TAUTO@", "");
            actionToExec = actionToExec.replace("@TALL@", "");
            actionToExec = actionToExec.replace("@TUGL@", "");
            actionToExec = actionToExec.replace("@TUGLL@", "");
            actionToExec = actionToExec.replace("@TEZ@", "");
            actionToExec = actionToExec.replace("@TUGLEZ@", "");
            actionToExec = actionToExec.replace("@TUGLLEZ@", "");
            actionToExec = actionToExec.replace("@TUGLAL@", "");

            boolean bActionFound = false;

            // The stripped action is accepted when it starts with any entry of
            // WidgetOptions.actionItems. Because this is a prefix match, text after a listed item
            // does not reject the action. When no item matches, nothing is sent and an "Unknown
            // action" toast appears.
            for (String item : WidgetOptions.actionItems) {

                if (actionToExec.startsWith(item)) {

                    bActionFound = true;

                }

            }

            if (bActionFound) {

                // Defaults to 0 when the extra is absent, and is used here only in the verbose
                // toast.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

                DebugLog.showToastWithLevel(context, logTag, "To Exec: " + actionToExec, LogLevel.verbose, false);
                DebugLog.showToastWithLevel(context, logTag, "appwidetID: " + appWidgetId, LogLevel.verbose, false);

                // Each target Intent gets the bare action plus the "origin" and "callmode" extras.
                // An exception for one target is caught inside the loop, so the remaining targets
                // are still started.
                for (Intent item : intents) {

                    item.setAction(actionToExec);
                    item.putExtra("origin", "Widget");
                    item.putExtra("callmode", callMode);

                    try {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                            // Only callMode 3 produces an activity suffix. Starting an activity
                            // from a receiver context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
                            // also clears any existing task of that activity before it starts.
                            if (componentSuffix.contains("Activity")) {
                                DebugLog.showToastWithLevel(context, logTag, "Start Widget: startActivity, callMode=" + callMode, LogLevel.verbose, false);

                                item.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                context.startActivity(item);
                            } else {
                                DebugLog.showToastWithLevel(context, logTag, "Start Widget: startForegroundService, callMode = " + callMode, LogLevel.verbose, false);
                                context.startForegroundService(item);
                            }

                        } else {
                            DebugLog.showToastWithLevel(context, logTag, "Start Widget: classic service", LogLevel.verbose, false);

                            context.startService(item);
                        }

                    } catch (Exception e) {
                        DebugLog.showToast(context, logTag, "Start Exception Widget: " + e.toString());
                        DebugLog.logError(logTag, "Start Exception Widget", e);
                    }
                }

            } else {
                DebugLog.showToast(context, logTag, "Unknown action: " + actionToExec);
            }
        }
        else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            // Only a status request happens here. The redraw for this broadcast comes when
            // super.onReceive, at the end of this method, dispatches it to onUpdate.
            requestStatus( context );

        }
        else if (action.equals("com.torreza.ultra.gps.STATUS_UPDATE")) {

            // Names the package that sent the status. It is "" when the extra is absent and "na"
            // when the extra is present but null. An empty value makes updateWidgetViews accept
            // the status for every widget, whatever its target tag.
            String pkg_received = "";

            if ( intent.hasExtra("pkg") )
                pkg_received = intent.getStringExtra("pkg");

            if (pkg_received==null)
                pkg_received = "na";

            DebugLog.showToastWithLevel(context, logTag, "STATUS_UPDATE received: " + pkg_received, LogLevel.verbose, false);

            // An empty label means the status did not mention that item; updateWidgetViews then
            // keeps the label it already stores for each widget.
            String btn_start = "";
            String btn_start_dlg = "";
            String btn_pause = "";
            String btn_bluetooth = "";
            String btn_mock = "";
            String btn_profile = "";

            if (intent.hasExtra("log_active"))
            {
                // When log_active is "true", the plain toggle gets StopLog and the dialog toggle
                // gets StopLogDlg only if prefs_stop_log_dlg is "true" (StopLog otherwise, or when
                // that extra is absent). A stopped log gives StartLog and StartLogDlg.
                btn_start = (intent.getStringExtra("log_active").equalsIgnoreCase("true") ? "StopLog" : "StartLog");
				if( intent.getStringExtra("log_active").equalsIgnoreCase("true") ) {
					if( intent.hasExtra("prefs_stop_log_dlg") ) {
						btn_start_dlg = ( intent.getStringExtra("prefs_stop_log_dlg").equalsIgnoreCase("true") ? "StopLogDlg" : "StopLog" );
					}
					else {
						btn_start_dlg = "StopLog";
					}
				}
				else {
					btn_start_dlg = "StartLogDlg";
				}
            }
            if (intent.hasExtra("paused"))
                btn_pause = (intent.getStringExtra("paused").equalsIgnoreCase("true") ? "ResumeLog" : "PauseLog");

            // Bluetooth and mock count as off unless the extra equals "true", ignoring case, so a
            // null value yields "Bluetooth: OFF" or "Mock: OFF".
            if (intent.hasExtra("bluetooth"))
                btn_bluetooth = ((intent.getStringExtra("bluetooth") != null) && (intent.getStringExtra("bluetooth").equalsIgnoreCase("true")) ? "Bluetooth: ON" : "Bluetooth: OFF");

            if (intent.hasExtra("mock"))
                btn_mock = ((intent.getStringExtra("mock") != null) && (intent.getStringExtra("mock").equalsIgnoreCase("true")) ? "Mock: ON" : "Mock: OFF");

            // A null profile sets the label to "". That counts as no information, so the stored
            // profile label stays as it was.
            if (intent.hasExtra("active_profile")) {
                if (intent.getStringExtra("active_profile") != null)
                    btn_profile = "Profile: " + intent.getStringExtra("active_profile");
                else
                    btn_profile = "";
            }

            List<String> newKeys = new ArrayList<String>();
            List<String> newValues = new ArrayList<String>();

            newKeys.add("Ultra GPS Logger");
            newValues.add(";-)");

            // These assignments replace the defaults above. getStringArrayListExtra returns null
            // when an extra is missing, and updateWidgetViews then substitutes its own one-entry
            // default lists.
            try {
                newKeys = intent.getStringArrayListExtra("keys");
                newValues = intent.getStringArrayListExtra("vals");
            }
            catch( Exception e) {
                DebugLog.logError(logTag, "HashMap transfer error", e);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Every widget of this provider receives the same status. Each one decides in
            // updateWidgetViews, from its own target tag and pkg_received, whether to store it.
            int[] thisWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, UGL_WidgetProvider.class));

            for (int i = 0; i < thisWidgetIds.length; i++) {
                updateWidgetViews(context, appWidgetManager, thisWidgetIds[i], btn_start, btn_start_dlg, btn_pause, btn_bluetooth, btn_mock, btn_profile, newKeys, newValues, pkg_received);
            }

        } else {
            DebugLog.showToastWithLevel(context, logTag, "Unknown intent action: " + action, LogLevel.verbose, false);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        DebugLog.logDebug(logTag, "onUpdate");
        requestStatus(context);

        for (int i = 0; i < appWidgetIds.length; i++) {

            int appWidgetId = appWidgetIds[i];

            updateWidget(context, appWidgetManager, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Redraws a widget with empty labels, null lists and an empty package. The empty package sends
     * it down the unconditional branch of updateWidgetViews, so button labels keep their stored
     * values while the WidgetData lines are reset to the one-entry defaults.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateWidgetViews(context, appWidgetManager, appWidgetId, "", "", "", "", "", "", null, null, "");
    }

    /**
     * Stores status data for one widget when it applies to that widget's target, then rebuilds and
     * pushes the widget's RemoteViews. The configured action comes from
     * UGL_AppWidgetConfigure.loadPrefix, and its text decides the label, colour, icon and click
     * behaviour. The static label maps and the WidgetData maps carry state between calls, and
     * empty label arguments never overwrite stored ones.
     */
    static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String btn_start, String btn_start_dlg, String btn_pause, String btn_bluetooth, String btn_mock, String btn_profile, List<String> newKeys, List<String> newValues, String pkg) {

        // prefix keeps the full configured text, tag included; label is stripped of tags, and
        // targetCode is the difference between the two.
        String label = UGL_AppWidgetConfigure.loadPrefix(context, appWidgetId);
        String prefix = label;
        String targetCode = "";

        label = label.replace("@TAUTO@", "");
        label = label.replace("@TALL@", "");
        label = label.replace("@TUGL@", "");
        label = label.replace("@TUGLL@", "");
        label = label.replace("@TEZ@", "");
        label = label.replace("@TUGLEZ@", "");
        label = label.replace("@TUGLLEZ@", "");
        label = label.replace("@TUGLAL@", "");

        // Target app suffix of the configured action
        targetCode = prefix.replace(label, "");

        // Example: the prefix "StartStop_Toggle@TUGL@" gives label "StartStop_Toggle" and
        // targetCode "@TUGL@". Trimming happens only after targetCode is taken, so spaces before
        // the tag are removed along with the untrimmed label, and targetCode holds just the tag.
        label = label.trim();

        List<String> defaultKeys = new ArrayList<String>();

        defaultKeys.add("Ultra GPS Logger");

        // A null list, from updateWidget or from a status without keys or vals, becomes a
        // one-entry default, so WidgetData always receives a non-null list.
        if (newKeys == null)
            newKeys = defaultKeys;

        List<String> defaultValues = new ArrayList<String>();

        defaultValues.add(";-)");

        if (newValues == null)
            newValues = defaultValues;

        // Entries are seeded only for new ids; existing lines are replaced below only when a
        // status is accepted.
        if (!WidgetData.line1Map.containsKey(appWidgetId))
            WidgetData.line1Map.put(appWidgetId, defaultKeys);
        if (!WidgetData.line2Map.containsKey(appWidgetId))
            WidgetData.line2Map.put(appWidgetId, defaultValues);

        // Stays "?" on the unconditional branch. "*" means any package in the widget's tag set is
        // accepted; otherwise it holds one package name. The Lockscreen branch checks its length,
        // so "?" and "*", each of length 1, never override the launch package there.
        String selected_pkg = "?";

        // A prefix without any tag (prefix equal to label), or a call with no sending package,
        // accepts the data unconditionally.
        if ((prefix.equalsIgnoreCase(label)) || (pkg.equalsIgnoreCase(""))) {

            DebugLog.logDebug(logTag, "applying old config treatment :" + appWidgetId + ": " + prefix + " == " + label + " - " + pkg);

            WidgetData.line1Map.put(appWidgetId, newKeys);
            WidgetData.line2Map.put(appWidgetId, newValues);

            if (!btn_start.equalsIgnoreCase(""))
                startLabels.put(appWidgetId, btn_start);

            if (!btn_start_dlg.equalsIgnoreCase(""))
                startDialogLabels.put(appWidgetId, btn_start_dlg);

            if (!btn_pause.equalsIgnoreCase(""))
                pauseLabels.put(appWidgetId, btn_pause);

            if (!btn_bluetooth.equalsIgnoreCase(""))
                bluetoothLabels.put(appWidgetId, btn_bluetooth);

            if (!btn_mock.equalsIgnoreCase(""))
                mockLabels.put(appWidgetId, btn_mock);

            if (!btn_profile.equalsIgnoreCase(""))
                profileLabels.put(appWidgetId, btn_profile);

        } else {

            if (!pkg.equalsIgnoreCase("")) {

                // Matching by tag. With @TUGLEZ@, a status from the UGL- or EZ-tagged package sets
                // "*", while one from the UGLL-tagged package leaves "?". The comparison below
                // then rejects that status and the stored labels stay unchanged.
                if (prefix.endsWith("@TALL@"))
                    selected_pkg = "*";
                if (prefix.endsWith("@TUGLEZ@")) {

                    if (pkg.equalsIgnoreCase("com.torreza.ultra.gps.logger"))
                        selected_pkg = "*";
                    if (pkg.equalsIgnoreCase("com.torreza.eztracks"))
                        selected_pkg = "*";

                }
                if (prefix.endsWith("@TUGLLEZ@")) {

                    if (pkg.equalsIgnoreCase("com.torreza.lite.gps.logger"))
                        selected_pkg = "*";
                    if (pkg.equalsIgnoreCase("com.torreza.eztracks"))
                        selected_pkg = "*";

                }
                if (prefix.endsWith("@TUGLAL@")) {

                    if (pkg.equalsIgnoreCase("com.torreza.ultra.gps.logger"))
                        selected_pkg = "*";
                    if (pkg.equalsIgnoreCase("com.torreza.lite.gps.logger"))
                        selected_pkg = "*";

                }
                if (prefix.endsWith("@TUGL@"))
                    selected_pkg = "com.torreza.ultra.gps.logger";
                if (prefix.endsWith("@TUGLL@"))
                    selected_pkg = "com.torreza.lite.gps.logger";
                if (prefix.endsWith("@TEZ@"))
                    selected_pkg = "com.torreza.eztracks";
                // Prefixes ending in @TAUTO@, or not ending in "@", use the same installed-package
                // order as onReceive, so the widget accepts status from the package it would send
                // to.
                if ((prefix.endsWith("@TAUTO@")) || (!prefix.endsWith("@"))) {
                    if ((DebugLog.isAppInstalled(context, "com.torreza.lite.gps.logger")) || (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger"))) {
                        if (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger"))
                            selected_pkg = "com.torreza.ultra.gps.logger";
                        else
                            selected_pkg = "com.torreza.lite.gps.logger";
                    } else
                    if (DebugLog.isAppInstalled(context, "com.torreza.eztracks"))
                        selected_pkg = "com.torreza.eztracks";
                    else
                        selected_pkg = "com.torreza.ultra.gps.logger";

                    DebugLog.logDebug(logTag, "selected auto pkg is :" + appWidgetId + ": " + selected_pkg);
                }

                // Only a status from the selected package, or any status when "*" was chosen,
                // replaces the stored lines and the non-empty labels. A rejected status still
                // leads to a redraw from the old state.
                if ((pkg.equalsIgnoreCase(selected_pkg)) || (selected_pkg.equalsIgnoreCase("*"))) {
                    DebugLog.logDebug(logTag, "pkg chk :" + appWidgetId + ": " + selected_pkg + " == " + pkg + " - " + btn_start + " - " + new Date());

                    WidgetData.line1Map.put(appWidgetId, newKeys);
                    WidgetData.line2Map.put(appWidgetId, newValues);

                    if (!btn_start.equalsIgnoreCase(""))
                        startLabels.put(appWidgetId, btn_start);

                    if (!btn_start_dlg.equalsIgnoreCase(""))
                        startDialogLabels.put(appWidgetId, btn_start_dlg);

                    if (!btn_pause.equalsIgnoreCase(""))
                        pauseLabels.put(appWidgetId, btn_pause);

                    if (!btn_bluetooth.equalsIgnoreCase(""))
                        bluetoothLabels.put(appWidgetId, btn_bluetooth);

                    if (!btn_mock.equalsIgnoreCase(""))
                        mockLabels.put(appWidgetId, btn_mock);

                    if (!btn_profile.equalsIgnoreCase(""))
                        profileLabels.put(appWidgetId, btn_profile);
                } else {
                    DebugLog.logDebug(logTag, "pkg chk :" + appWidgetId + ": " + selected_pkg + " != " + pkg);
                }

            }

        }
        // Ids that never received a value get defaults here, so the get calls below never return
        // null for this id.
        if (!startLabels.containsKey(appWidgetId))
            startLabels.put(appWidgetId, "StartLog");

        if (!startDialogLabels.containsKey(appWidgetId))
            startDialogLabels.put(appWidgetId, "StartLogDlg");

        if (!pauseLabels.containsKey(appWidgetId))
            pauseLabels.put(appWidgetId, "PauseLog");

        if (!bluetoothLabels.containsKey(appWidgetId))
            bluetoothLabels.put(appWidgetId, "Bluetooth: Off");

        if (!mockLabels.containsKey(appWidgetId))
            mockLabels.put(appWidgetId, "Mock: Off");

        if (!profileLabels.containsKey(appWidgetId))
            profileLabels.put(appWidgetId, "Active Profile");

        // Toggle actions show the current state label instead of the configured action
        if (startLabels.containsKey(appWidgetId)) {
            // The dialog toggle reads startDialogLabels, so it shows StopLogDlg only after a
            // running log was reported with prefs_stop_log_dlg set to true.
            if (prefix.startsWith("StartStop_Toggle"))
                label = startLabels.get(appWidgetId);
            if (prefix.startsWith("StartDlgStop_Toggle"))
                label = startDialogLabels.get(appWidgetId);
        }

        if (pauseLabels.containsKey(appWidgetId)) {
            // Example: the prefix "PauseResume_Toggle@TUGL@" shows "ResumeLog" after an accepted
            // status with paused set to "true".
            if (prefix.startsWith("PauseResume_Toggle"))
                label = pauseLabels.get(appWidgetId);
        }

        if (bluetoothLabels.containsKey(appWidgetId)) {
            if (prefix.startsWith("Bluetooth_Toggle"))
                label = bluetoothLabels.get(appWidgetId);
        }

        if (mockLabels.containsKey(appWidgetId)) {
            if (prefix.startsWith("Mock_Toggle"))
                label = mockLabels.get(appWidgetId);
        }

        if (profileLabels.containsKey(appWidgetId)) {
            if (prefix.startsWith("Active_Profile"))
                label = profileLabels.get(appWidgetId);
        }

        // Underscores and spaces become line breaks, so "Bluetooth: ON" turns into
        // "Bluetooth:\nON" and "StartStop_Toggle" into two lines.
        label = label.replace("_", "\n").replace(" ", "\n");

        int category = -1;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Construct the RemoteViews object

        views.setTextViewText(R.id.appwidget_text, label);
        // Colour follows the displayed label, not the prefix: labels beginning with Stop are red,
        // Start green, Pause orange, Resume green-yellow, and all others blue. For example,
        // "StopLogDlg" is red and "Bluetooth:\nON" is blue.
        if (label.startsWith("Stop")) {

            views.setInt(R.id.LL_Widget, "setBackgroundResource", R.drawable.selector_icon_red);

        } else {
            if (label.startsWith("Start")) {
                views.setInt(R.id.LL_Widget, "setBackgroundResource", R.drawable.selector_icon_green);
            } else {
                if (label.startsWith("Pause")) {
                    views.setInt(R.id.LL_Widget, "setBackgroundResource", R.drawable.selector_icon_orange);
                } else {
                    if (label.startsWith("Resume")) {
                        views.setInt(R.id.LL_Widget, "setBackgroundResource", R.drawable.selector_icon_greenyellow);
                    } else {
                        views.setInt(R.id.LL_Widget, "setBackgroundResource", R.drawable.selector_icon_blue);
                    }
                }
            }
        }

        // The icon follows the configured prefix. StartLog is tested with a StartLogDlg exclusion,
        // and the first matching prefix wins; prefixes that match nothing set no image here.
        if (prefix.startsWith("StartLog") && !prefix.startsWith("StartLogDlg"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        else
        if (prefix.startsWith("StartLogDlg"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        else
        if (prefix.startsWith("StartStop_Toggle"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        else
        if (prefix.startsWith("StartDlgStop_Toggle"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        else
        if (prefix.startsWith("PauseLog"))
            views.setImageViewResource(R.id.ImgButton, R.drawable.pause_new3);
        else
        if (prefix.startsWith("ResumeLog"))
            views.setImageViewResource(R.id.ImgButton, R.drawable.pause_new3);
        else
        if (prefix.startsWith("PauseResume_Toggle"))
            views.setImageViewResource(R.id.ImgButton, R.drawable.pause_new3);
        else
        if (prefix.startsWith("StopLog"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        else if (prefix.startsWith("StopUGL"))
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_close_clear_cancel);
        else if (prefix.startsWith("MarkPOIDlg")) {
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_myplaces);
        } else if (prefix.startsWith("BackgroundGPS_On")) {
            views.setImageViewResource(R.id.ImgButton, R.drawable.background);
        } else if (prefix.startsWith("BackgroundGPS_Off")) {
            views.setImageViewResource(R.id.ImgButton, R.drawable.background);
        } else if (prefix.startsWith("Broadcast_On")) {
            views.setImageViewResource(R.id.ImgButton, R.drawable.broadcast);
        } else if  (prefix.startsWith("Broadcast_Off")) {
            views.setImageViewResource(R.id.ImgButton, R.drawable.broadcast);
        }
        else if  (prefix.startsWith("ChangeCategory")) {
            // Only the displayed text changes, so "ChangeCategory" shows as "Category"; the prefix
            // sent on click keeps the full name.
            views.setTextViewText(R.id.appwidget_text, label.replace( "ChangeCategory", "Category" ));
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        }
        else if  (prefix.startsWith("ChangeProfile")) {
            views.setTextViewText(R.id.appwidget_text, label.replace( "ChangeProfile", "Profile" ) );
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        }
        else if  (prefix.startsWith("Bluetooth_Toggle")) {
            views.setTextViewText(R.id.appwidget_text, label  );
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        }
            else if  (prefix.startsWith("Mock_Toggle")) {
            views.setTextViewText(R.id.appwidget_text, label  );
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        }
        else if  (prefix.startsWith("Active_Profile")) {
            views.setTextViewText(R.id.appwidget_text, label  );
            views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
        }
        else
        if (prefix.startsWith("Lockscreen")) {

            DebugLog.logDebug(logTag, "Lockscreen pkg chk :" + appWidgetId + ": " + selected_pkg + ", " + pkg + ", " + startLabels.get(appWidgetId));

            if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_big);

                // The three texts show the stored start, dialog-start and pause labels as they
                // are, without the line-break replacement.
                if (startLabels.containsKey(appWidgetId))
                    views.setTextViewText(R.id.appwidget_text, startLabels.get(appWidgetId));

                if (startDialogLabels.containsKey(appWidgetId))
                    views.setTextViewText(R.id.appwidget_text2, startDialogLabels.get(appWidgetId));

                if (pauseLabels.containsKey(appWidgetId))
                    views.setTextViewText(R.id.appwidget_text3, pauseLabels.get(appWidgetId));

                views.setTextViewText(R.id.appwidget_text4, "MarkPOI");

                views.setImageViewResource(R.id.ImgButton, android.R.drawable.ic_menu_save);
                views.setImageViewResource(R.id.ImgButton2, android.R.drawable.ic_menu_save);
                views.setImageViewResource(R.id.ImgButton3, android.R.drawable.ic_menu_save);
                views.setImageViewResource(R.id.ImgButton4, android.R.drawable.ic_menu_save);

                // The first button sends the current start label plus the widget's tag, for
                // example "StopLog@TUGL@", back through onReceive, so it toggles start and stop on
                // the same targets.
                Intent intent = new Intent(context, UGL_WidgetProvider.class);
                intent.putExtra("Action", startLabels.get(appWidgetId) + targetCode);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The per-id data URI keeps each widget's PendingIntent distinct. The request code
                // 0 is shared, and FLAG_UPDATE_CURRENT would otherwise let one widget's extras
                // replace another's.
                intent.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME" + "://widget/id/"), String.valueOf(appWidgetId)));
                intent.setAction(UGL_WidgetProvider.clickAction);

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                views.setOnClickPendingIntent(R.id.LL_Widget, pendingIntent);


                Intent launchIntent;
                // Default launch package: the UGL-tagged one when it is installed, else UGLL, else
                // EZ, and otherwise still UGL. A specific selected_pkg from the tag matching above
                // overrides this choice.
                String launchPackage = "com.torreza.ultra.gps.logger";

                if ((DebugLog.isAppInstalled(context, "com.torreza.lite.gps.logger")) && (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger")))
                    launchPackage = "com.torreza.ultra.gps.logger";
                else {
                    if (DebugLog.isAppInstalled(context, "com.torreza.ultra.gps.logger"))
                        launchPackage = "com.torreza.ultra.gps.logger";
                    else
                    if (DebugLog.isAppInstalled(context, "com.torreza.lite.gps.logger"))
                        launchPackage = "com.torreza.lite.gps.logger";
                    else
                    if (DebugLog.isAppInstalled(context, "com.torreza.eztracks"))
                        launchPackage = "com.torreza.eztracks";
                }

                if (selected_pkg.length() > 1)
                    launchPackage = selected_pkg;

                // With the target app not installed there is no launch intent and the button stays
                // without a tap.
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(launchPackage);
                if (launchIntent != null) {
                    launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    launchIntent.putExtra("Action", "StartDlgStop_Toggle");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Encoding the intent, extras included, as its own data makes this
                    // PendingIntent differ from the MarkPOIDlg one below, which targets the same
                    // activity with the same request code.
                    launchIntent.setData(Uri.parse(launchIntent.toUri(Intent.URI_INTENT_SCHEME)));

                    PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    views.setOnClickPendingIntent(R.id.LL_Widget2, pendingLaunchIntent);
                }

                Intent intent2 = new Intent(context, UGL_WidgetProvider.class);
                // The pause button sends an untagged action, so onReceive routes it through the
                // automatic package search. The "_2" action keeps it apart from the first button's
                // PendingIntent, which shares the same data URI.
                intent2.putExtra("Action", "PauseResume_Toggle");
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent2.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME" + "://widget/id/"), String.valueOf(appWidgetId)));
                intent2.setAction(UGL_WidgetProvider.clickAction + "_2");

                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.LL_Widget3, pendingIntent2);


                Intent launchIntent2 = context.getPackageManager().getLaunchIntentForPackage(launchPackage);
                if (launchIntent2 != null) {
                    launchIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    launchIntent2.putExtra("Action", "MarkPOIDlg");
                    launchIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent2.setData(Uri.parse(launchIntent2.toUri(Intent.URI_INTENT_SCHEME)));

                    PendingIntent pendingLaunchIntent2 = PendingIntent.getActivity(context, 0, launchIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    views.setOnClickPendingIntent(R.id.LL_Widget4, pendingLaunchIntent2);
                }


                // The "words" list is filled by WidgetService for this id. The id is encoded into
                // the data so each widget gets its own adapter, and tapping a list item opens
                // UGL_WidgetActivity through the shared template.
                Intent svcIntent = new Intent(context, WidgetService.class);

                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

                views.setRemoteAdapter(appWidgetId, R.id.words, svcIntent);

                views.setPendingIntentTemplate(R.id.words,
                        PendingIntent.getActivity(context, 0, new Intent(context, UGL_WidgetActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT));

            }
        }
        // Every other action sends its full prefix, tag included, so onReceive can route it to the
        // tagged targets.
        if (!prefix.startsWith("Lockscreen"))
        {
            Intent intent = new Intent(context, UGL_WidgetProvider.class);
            intent.putExtra("Action", prefix );
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.withAppendedPath(Uri.parse("URI_SCHEME" + "://widget/id/"), String.valueOf(appWidgetId)));
            intent.setAction(UGL_WidgetProvider.clickAction);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.LL_Widget, pendingIntent);
        }

        // Tell the widget manager
        DebugLog.logDebug(logTag, "updateAppWidget :" + appWidgetId + ": " + prefix + " == " + label + " - " + pkg);
        // Pushes the views, then, on Jelly Bean and later, tells the words collection that its
        // data changed so the list fetches its items again.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            appWidgetManager.notifyAppWidgetViewDataChanged( appWidgetId, R.id.words );

    }
}

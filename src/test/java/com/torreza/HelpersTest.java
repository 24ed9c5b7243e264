/*
 * Robolectric tests for the shared helpers: DebugLog's file and logcat output, its in-memory line
 * buffer and level-gated toasts, and the fixed row that FileMetadataProvider.query builds for a
 * content URI. DebugLog keeps static state, so the tests call initLog first, and alwaysDebug is
 * reset afterwards so other tests see the default.
 */
package com.torreza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void debugLogWritesFileAndLogcatWhenBothSwitchFilesExist() throws Exception {
        // Output to the file happens only when storage reads as mounted and both switch files
        // exist in FL_Debug, so all three are set up before initLog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "FL_Debug");
        dir.mkdirs();
        new File(dir, "UGL_debug.txt").createNewFile();
        new File(dir, "UGL_logging.txt").createNewFile();
        DebugLog.initLog("UGL", "widget");
        DebugLog.logDebug("HelpersTest", "to the file");

        // The expected name is a stamp of four, two, two and six digits, then the two initLog
        // arguments joined by underscores; exactly one such file must exist.
        File[] logs = dir.listFiles((d, name) -> name.matches("\\d{4}-\\d\\d-\\d\\d_\\d{6}_UGL_widget\\.txt"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("to the file"));
        assertEquals("to the file", ShadowLog.getLogsForTag("HelpersTest").get(0).msg);
    }

    @Test
    public void bufferKeepsNewestLinesAndToastsFollowLevel() {
        DebugLog.initLog("UGL", "widget");
        for (int i = 0; i < 100; i++)
            DebugLog.logDebug("HelpersTest", "line " + i);
        assertEquals(75, DebugLog.buffer.size());
        assertTrue(DebugLog.buffer.get(74).endsWith("line 99\n"));

        // A debug-level toast stays hidden here, while LogLevel.always shows one.
        DebugLog.showToastWithLevel(RuntimeEnvironment.getApplication(), "HelpersTest", "hidden", LogLevel.debug, false);
        assertEquals(0, ShadowToast.shownToastCount());
        DebugLog.showToastWithLevel(RuntimeEnvironment.getApplication(), "HelpersTest", "shown", LogLevel.always, false);
        assertEquals("shown", ShadowToast.getTextOfLatestToast());

        DebugLog.alwaysDebug = true;
        try {
            for (int i = 0; i < 600; i++)
                DebugLog.logDebug("HelpersTest", "line " + i);
            // With alwaysDebug on, the cap rises to 500: the 75 lines already held plus 600 new
            // ones are cut back to the newest 500.
            assertEquals(500, DebugLog.buffer.size());
        } finally {
            DebugLog.alwaysDebug = false;
        }
    }

    /**
     * Concrete provider for the test: it fixes getFileSize at 42 so the size column is known, and
     * stubs the other abstract ContentProvider methods.
     */
    static class SizedProvider extends FileMetadataProvider {
        protected long getFileSize(Uri uri) {
            return 42;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void fileMetadataQueryGivesOneRow() {
        Uri uri = Uri.parse("content://com.torreza.files/tracks/day.gpx");
        // A null projection gives the three default columns in one row; the display name and the
        // data column both hold the URI's last path segment, "day.gpx".
        Cursor all = new SizedProvider().query(uri, null, null, null, null);
        assertArrayEquals(new String[] {"_display_name", "_size", "_data"}, all.getColumnNames());
        assertTrue(all.moveToFirst());
        assertEquals("day.gpx", all.getString(0));
        assertEquals(42, all.getLong(1));
        assertEquals("day.gpx", all.getString(2));
        assertEquals(1, all.getCount());

        // With a projection the columns follow its order, and a name the provider does not supply,
        // such as "title", comes back as null.
        Cursor some = new SizedProvider().query(uri, new String[] {"_size", "title"}, null, null, null);
        some.moveToFirst();
        assertEquals(42, some.getLong(0));
        assertTrue(some.isNull(1));
    }
}

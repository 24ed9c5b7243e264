/*
 * Routes debug messages, errors and toasts to logcat, to an in-memory line buffer and, if switched
 * on, to a log file on external storage. Marker files in the debug folder act as switches:
 * <logName>_debug.txt turns on logcat output and a larger buffer, and <logName>_logging.txt makes
 * initLog open a log file. Each switch is checked once and cached until initLog resets it, so
 * initLog should run first to set logName. Every message ends in writeLine, which stamps the time,
 * pads the tag, trims the buffer and appends to the file.
 */
package com.torreza;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DebugLog {
	/**
	 * Keeps the most recent formatted lines; writeLine trims it to 75 lines, or 500 while debug is
	 * on.
	 */
	public static final List<String> buffer = Collections
			.synchronizedList(new ArrayList<String>());
	/**
	 * Verbose-level toasts show only when this and the debug switch are both on.
	 */
	public static boolean verbose = false;
	public static String tag = "MyLog";
	/**
	 * Makes isDebugEnabled report true without looking for the marker file.
	 */
	static boolean alwaysDebug = false;
	// Set when <logName>_debug.txt exists in the debug folder
	private static boolean debugEnabled = false;
	/**
	 * Caches the debug marker check until initLog clears it.
	 */
	private static boolean debugChecked = false;
	/**
	 * Opened once by initLog; it stays null when logging is off or the file cannot be opened, and
	 * writeLine then skips the file.
	 */
	private static BufferedWriter writer = null;
	// Set when <logName>_logging.txt exists in the debug folder
	private static boolean loggingEnabled = false;
	private static boolean loggingChecked = false;
	private static String logName; // logName for debug messages
	private static String logSuffix; // Logfile suffix
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd.MM. HH:mm:ss.SSS");
	private static String logFilePath;
	/**
	 * Limits the "not mounted" warnings to five until storage is seen mounted again.
	 */
	static int storageWarningCount = 0;
	/**
	 * Null until the write test has run; after that the result is cached for the process.
	 */
	static Boolean externalWritable = null;

	/**
	 * Changing logName makes the cached switch results stale, so they are cleared here before
	 * being checked again under the new name.
	 */
	public static void initLog(String logName, String suffix) {
		// logName for debug messages
		DebugLog.logName = logName;
		// Logfile suffix
		DebugLog.logSuffix = suffix;
		debugChecked = false;
		loggingChecked = false;
		if (isDebugEnabled()) {
			if (isLoggingEnabled()) {
				// A writer that is already open is kept, so a later initLog call keeps appending
				// to the first log file.
				if (isLoggingEnabled() && writer == null) {
					SimpleDateFormat logFileForm = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

					// get current date
					Date currentDate = new Date();
					File dir = getDebugDir();
					// A non-empty suffix gets a leading underscore, so logName "UGL" with suffix
					// "widget" gives "<timestamp>_UGL_widget.txt"; the field itself is changed, so
					// the final message also shows "_widget".
					if (!logSuffix.equalsIgnoreCase(""))
						logSuffix = "_" + logSuffix;
					logFilePath = dir.getPath() + "/"
							+ logFileForm.format(currentDate) + "_" + logName
							+ logSuffix + ".txt";
					try {
						// If the file cannot be created, writer stays null and messages go only to
						// logcat and the buffer.
						writer = new BufferedWriter(new FileWriter(logFilePath));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			// This looks in a separate "UGL_debug" folder, not in getDebugDir, and only logs a
			// notice when the marker exists.
			File f = new File(getExternalDir(), "UGL_debug");
			String deactivateNmeaFile = "deactivate_nmea";
			f = new File(f.getPath(), deactivateNmeaFile);
			if (f.exists()) {
				DebugLog.logDebug(tag, "NMEA forced to be DEACTIVE");
			}
		}
		DebugLog.logDebug(tag, "Logging initialized: " + logName + " - "
				+ logSuffix);
	}

	public static boolean isLoggingEnabled() {
		if (loggingChecked)
			return loggingEnabled;
		File dir = getDebugDir();
		// The result is cached until the next initLog, so creating the marker file later has no
		// effect before then.
		loggingEnabled = new File(dir, logName + "_logging.txt").exists();
		loggingChecked = true;
		return loggingEnabled;
	}

	/**
	 * Directory holding the debug switch files and the log files.
	 * */
	public static File getDebugDir() {
		return new File(getExternalDir(), "FL_Debug");
	}

	/**
	 * Returns the external storage directory, or null if it is not mounted.
	 * */
	public static File getExternalDir() {
		String storageState = Environment.getExternalStorageState();
		File externalStorageDirectory = null;
		// Any other state, including a read-only mount, leaves the result null.
		if (storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			externalStorageDirectory = Environment
					.getExternalStorageDirectory();
			if (externalWritable == null) {
				File testFile=new File(externalStorageDirectory.getPath(), "write_test.txt");
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(testFile.getPath());
					outputStream.write("Write test...".getBytes());
					outputStream.close();
					testFile.delete();
					// The flag is set before logging because logDebug can call back into this
					// method through isDebugEnabled; with the flag set, that inner call skips the
					// write test.
					externalWritable = true;
					logDebug(tag, "getExternalStorageDirectory: write test succeeded");
				} catch (Exception error) {
					externalWritable = false;
					logError(tag, "getExternalStorageDirectory: write test failed", error);
					// A failed write still closes the stream and removes the test file.
					try {
						if (outputStream != null)
							outputStream.close();
					} catch (IOException closeError) {
					}
					testFile.delete();
				}
			}
			// Resetting here lets the warnings start again after a later unmount.
			storageWarningCount = 0;
		}

		else if (storageWarningCount < 5) {
			// The count rises before logDebug, which may call back into this method through
			// isDebugEnabled; each nested call raises it too, so the limit of five ends the
			// nesting.
			storageWarningCount += 1;
			logDebug(tag, "Warning [" + storageWarningCount
					+ "]: getExternalStorageState returned: " + storageState);
		}
		return externalStorageDirectory;
	}

	public static void logDebug(String tag, String msg) {
		if (msg == null) {
			msg = "";
		}
		// Newlines are removed so each message stays on one buffer or file line.
		msg = msg.replace("\n", "");
		if (isDebugEnabled()) {
			Log.d(tag, msg);
		}
		// The buffer always receives the line, even while logcat output is off.
		writeLine("d", tag, msg, true);
	}

	public static boolean isDebugEnabled() {
		if (alwaysDebug) {
			return true;
		}
		if (debugChecked)
			return debugEnabled;
		File dir = getDebugDir();
		// A missing debug folder gives false here, just like a missing marker file.
		debugEnabled = new File(dir, logName + "_debug.txt").exists();

		debugChecked = true;
		return debugEnabled;
	}

	// Error + exception
	public static void logError(String tag, String msg, Throwable e) {
		if (msg == null) {
			msg = "";
		}
		msg = msg.replace("\n", "");
		if (e == null) {
			if (isDebugEnabled()) {
				Log.e(tag, msg);
			}
		} else {
			if (isDebugEnabled()) {
				Log.e(tag, msg, e);
			}
			// The stack trace is added after the newline removal, so an error entry with an
			// exception spans several lines in the buffer and file.
			StringWriter sWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(sWriter));
			msg += " :: " + sWriter.toString();
		}
		writeLine("e", tag, msg, true);
	}

	// Shows the toast directly on the main thread, otherwise posts it to the UI thread
	static void showToastOnUiThread(Activity activity, String msg, int duration) {
		// On the main thread the toast is shown at once; on any other thread it is posted to the
		// activity's UI thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Toast.makeText(activity, msg, duration).show();
		} else {
			activity.runOnUiThread(new ToastRunnable(activity, msg, duration));
		}
	}

	// Pick the right Toast function
	public static void showToast(final Context ctx, String tag, String msg) {
		// Always-level toast with newlines removed.
		showToastWithLevel(ctx, tag, msg, LogLevel.always, false);
	}

	// Pick the right Toast function
	public static void showToastWithLevel(final Context ctx, String tag,
			String msg, LogLevel level, boolean keepNewline) {
		if (msg == null) {
			msg = "";
		}
		if (ctx == null) {
			// Without a context nothing is shown, but the line still records the level, for
			// example "T.debug (Toast not shown due to ctx == null)".
			writeLine("T." + level + " (Toast not shown due to ctx == null)",
					tag, msg, true);
		} else {
			if (!keepNewline) {
				msg = msg.replace("\n", "");
			}
			if (ctx instanceof Activity) {
				final Activity activity = (Activity) ctx;
				try {
					// always shows unconditionally, debug needs the debug marker, verbose also
					// needs the verbose flag; a toast that is held back is still written to the
					// buffer below.
					if (level == LogLevel.always) {
						showToastOnUiThread(activity, msg, Toast.LENGTH_LONG);
					} else if (level == LogLevel.debug) {
						if (isDebugEnabled()) {
							showToastOnUiThread(activity, msg, Toast.LENGTH_LONG);
						}
					} else if (level == LogLevel.verbose) {
						if (isDebugEnabled() && verbose) {
							showToastOnUiThread(activity, msg, Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					DebugLog.logError(tag, "Error while ctx toast", e);
				}
			} else {
				// A plain Context is shown on the calling thread, with no hand-off to the UI
				// thread.
				try {
					if (level == LogLevel.always) {
						Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
					} else if (level == LogLevel.debug) {
						if (isDebugEnabled()) {
							Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
						}
					} else if (level == LogLevel.verbose) {
						if (isDebugEnabled() && verbose) {
							Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					DebugLog.logError(tag, "Error while ctx toast", e);
				}
			}
			if (isDebugEnabled()) {
				Log.d(tag, msg);
			}
			writeLine("T." + level, tag, msg, true);
		}

	}

	private static void writeLine(String level, String tag, String msg,
			boolean isLog) {
		if (msg == null) {
			msg = "";
		}
		String line;
		// SimpleDateFormat is not thread-safe, so the shared one is used under its own lock.
		synchronized (dateFormat) {
			// The line starts with the level code and time, for example "e " followed by the
			// formatted date and a space.
			line = level + " " + dateFormat.format(new Date()) + " ";
		}
		StringBuffer strBuf = new StringBuffer(tag);
		// Tags shorter than 20 characters are padded so messages line up; "MyLog" gets 15 spaces,
		// and longer tags are kept whole.
		while (strBuf.length() < 20) {
			strBuf.append(' ');
		}
		line += strBuf.toString() + " " + msg + "\n";

		// With isLog false the line is built but not stored; the shown callers always pass true.
		if (!isLog) {
			return;
		}
		int bufMax = 75;
		if (isDebugEnabled()) {
			bufMax = 500;
		}
		// The add takes the list's own lock; the trim holds the same lock so the size check and
		// removals run as one step, dropping the oldest lines first.
		buffer.add(line);
		synchronized (buffer) {
			while (buffer.size() > bufMax) {
				buffer.remove(0);
			}
		}
		if (writer != null) {
			try {
				writer.write(line);
				// Flushing each line keeps the file current if the process ends abruptly.
				writer.flush();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static boolean isAppInstalled(Context ctx, String packageName) {
		try {
			boolean installed = false;
			PackageManager pm = ctx.getPackageManager();
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				// A missing package gives false; any other failure is logged and also gives false.
				installed = false;
			}
			return installed;
		} catch (Exception e) {
			logError(tag, "Error in isAppInstalled", e);
		}
		return false;
	}

}

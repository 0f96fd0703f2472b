/*
 * Writes debug messages both to logcat and, with the tag prefixed, as lines appended to a log
 * file; file errors are dropped. The class lock keeps lines from different threads whole. clearLog
 * deletes the file before starting it again with "Log started".
 */
package uk.co.tordetra.VIE;

import android.util.Log;

import java.io.FileWriter;

public final class VieLog {
	private static String tag = "VIE";
	
	public static String getTag() {
		return tag;
	}
	
	public static void setTag(String value) {
		tag = value;
	}
	
	public static synchronized void clearLog() {
		VIE.resolveFile("/sdcard/VIE/logfile").delete();
		writeLog("Log started");
	}
	
	public static synchronized void writeLog(String message) {
		Log.d(tag, message);
		try {
			message = tag + ": " + message;
			FileWriter fw = new FileWriter(VIE.resolveFile("/sdcard/VIE/logfile"), true);
			try {
				fw.write(message, 0, message.length());
				fw.write("\n", 0, 1);
			} finally {
				fw.close();
			}
			fw = null;
		} catch (Exception e) { }
	}
}

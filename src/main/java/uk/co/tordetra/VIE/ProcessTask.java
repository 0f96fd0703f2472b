/*
 * Background thread that runs one queued editing job named by baseName, which must be set before
 * start: it reads the job's .vie settings, renders the edited image from the matching .jpg and
 * saves it as a gallery photo or as raw pixels. Whatever the outcome, it deletes both job files,
 * schedules a FINISH broadcast carrying the output name, stops the owning service and exits the
 * process.
 */
package uk.co.tordetra.VIE;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

final class ProcessTask extends Thread {
	String baseName = "";
	private VIE owner;

	ProcessTask(VIE vie) {
		this.owner = vie;
	}

	@Override
	public final void run() {
		String filename = "";
		// The lowest thread priority, so processing yields to anything else running.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		work: try {
			VieLog.writeLog("Processing " + baseName);
			Bundle bundle = VIE.readVieData(baseName + ".vie");
			if (bundle == null)
				break work;
			// give up on a job that has already failed repeatedly
			int retries = bundle.getInt("retries", 0);
			if (retries > 2)
				throw new Exception();
			// Saved before rendering, so the count survives if the process dies mid-job; runs with
			// stored counts 0, 1 and 2 go ahead.
			retries = retries + 1;
			bundle.putInt("retries", retries);
			VIE.writeVieData(baseName + ".vie", bundle);
			String requested = bundle.getString("filename");
			filename = requested;
			if (!requested.endsWith(".raw")) {
				// pick a name that does not overwrite an existing photo
				int number = 0;
				// If "a.jpg" exists, this tries "a copy 1.jpg", then "a copy 2.jpg", until a name
				// is free; raw outputs skip this and are overwritten.
				while (VIE.resolveFile(filename).exists()) {
					number = number + 1;
					filename = requested.replace(".jpg", "") + " copy "
							+ number + ".jpg";
				}
			}
			VIE.resolveFile(filename).getParentFile().mkdirs();
			Bitmap bitmap = VIE.processBitmap(
					VIE.service, baseName + ".jpg", baseName
							+ ".vie", 0, 0);
			if (bitmap != null) {
				if (bundle.containsKey("composite"))
					VIE.compositeBitmaps(bitmap, bundle.getString("composite"));
				if (filename.endsWith(".raw")) {
					VieLog.writeLog("Saving raw image data");
					try {
						VIE.resolveFile(filename).delete();
					} catch (Exception exc) {
					}
					FileChannel channel = new RandomAccessFile(VIE.resolveFile(filename), "rw")
							.getChannel();
					// The map size is width times height times bytes per pixel, 2 for RGB_565 and
					// otherwise 4; a 1000×800 ARGB_8888 bitmap gives 3,200,000 bytes.
					MappedByteBuffer buffer = channel.map(
							FileChannel.MapMode.READ_WRITE, 0L,
							bitmap.getWidth()
									* bitmap.getHeight()
									* (bitmap.getConfig() == Bitmap.Config.RGB_565 ? 2
											: 4));
					bitmap.copyPixelsToBuffer(buffer);
					buffer.force();
					channel.close();
					VieLog.writeLog("Saved raw image data");
				} else {
					VIE.saveToGallery(VIE.service, bundle, bitmap,
							filename);
				}
				bitmap.recycle();
			}
		} catch (Throwable e) {
			VIE.showError(VIE.service, "Error in VIE background task: "
					+ e.toString());
		}
		try {
			VIE.resolveFile(baseName + ".vie").delete();
		} catch (Exception exc) {
		}
		try {
			VIE.resolveFile(baseName + ".jpg").delete();
		} catch (Exception exc) {
		}
		Intent intent = new Intent("uk.co.tordetra.VIE.FINISH");
		intent.putExtra("filename", filename);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(VIE.service,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) owner.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
				System.currentTimeMillis() + 1000L, pendingIntent);
		VieLog.writeLog("Finished VIE background task");
		owner.stopBackgroundWork();
		owner.stopSelf();
		// The process ends here, so the alarm set above delivers the finish notice.
		System.exit(0);
	}
}

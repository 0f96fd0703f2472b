/*
 * Error screen that picks its message from the external storage state and builds a clickable mail
 * link whose subject carries a short error text. onResume runs the checks and builds a new centred
 * TextView each time, and onPause finishes the activity. When storage is mounted and writable, the
 * caller's "error" extra supplies the mail subject. Otherwise the subject is the storage problem,
 * or the stack location of a failed write.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class VIEError extends Activity {
	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen ends the activity rather than keeping it behind others.
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TextView errorView = new TextView(this);
		String state = Environment.getExternalStorageState();
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		
        // When the card reports removed but /emmc exists, /emmc is used as mounted storage for
        // every check below.
        if (Environment.MEDIA_REMOVED.equals(state) && new File("/emmc").exists()) {
        	state = Environment.MEDIA_MOUNTED;
        	sdcardPath = "/emmc";
        }
		
		// Set only when the write test throws; errorText then gets the stack location of that
		// failure.
		Throwable throwable = null;
		String errorText = "";
		// shownMessage is the bold line shown on screen. mailMessage becomes the mail subject whenever no
		// stack location is found.
		String shownMessage = "";
		String mailMessage = "";
        // Each state branch sets both messages; a state matched by no branch leaves them empty.
        if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
        	shownMessage = "No SD card found.  Please insert an SD card.";
        	mailMessage = "No SD card found.  Please insert an SD card.";
        } else if (Environment.MEDIA_CHECKING.equals(state)) {
        	shownMessage = "The SD card is being checked for errors, and cannot be accessed.  Please try again later.";
        	mailMessage = "The SD card is being checked for errors, and cannot be accessed.  Please try again later.";
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
        	try {
        		// Removing the marker left by an earlier run means the write below has to create
        		// the file afresh.
        		new File(sdcardPath + "/VIE/writetest").delete();
            	StatFs statfs = new StatFs(sdcardPath);
            	// Cast to long before multiplying, so block count times block size can go past the
            	// int range.
            	long bytesFree = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
            	// Below 32 MiB, that is 33,554,432 bytes, the size is shown in the largest unit it
            	// reaches, using whole-number division. For 5,242,880 bytes this gives 5120 KB,
            	// then 5 MB, so the text is "5MB"; under 1024 bytes no unit is added.
            	if (bytesFree < 32*1024*1024) {
            		String units = null;
            		if (bytesFree >= 1024) {
            			units = "KB";
            			bytesFree /= 1024;
            			if (bytesFree >= 1024) {
            				units = "MB";
            				bytesFree /= 1024;
            				if (bytesFree >= 1024) {
                				units = "GB";
                				bytesFree /= 1024;
            				}
            			}
            		}
            		DecimalFormat decimalFormat = new DecimalFormat();
            		// Groups thousands, so 1000 KB shows as 1,000KB with the locale's separator.
            		decimalFormat.setGroupingSize(3);
            		String bytesString = decimalFormat.format(bytesFree);
            		if (units != null) bytesString += units;
        			shownMessage = "There is not enough free space on the SD card (" + bytesString + "). VIE requires at least 32MB free space.";
        			mailMessage = "There is not enough free space on the SD card (" + bytesString + ").";
            	} else {
            		try {
           				// Creating the folder and writing four bytes proves storage is writable;
           				// any exception jumps to the stack-location branch.
           				new File(sdcardPath + "/VIE").mkdir();
                		FileOutputStream fos = new FileOutputStream(new File(sdcardPath + "/VIE/writetest"));
                		try {
                			fos.write("test".getBytes());
                			fos.flush();
                		} finally {
                			fos.close();
                		}
                		fos = null;
                		try {
                    		// Storage is fine here, so the cause passed in by the caller becomes
                    		// the mail subject while the screen shows the generic line. An empty
                    		// extra is replaced by the generic text.
                    		String cause = getIntent().getStringExtra("error");
                    		if ("".equals(cause)) cause = "The cause of the error could not be determined.";
                    		shownMessage = "The cause of the error could not be determined.";
                    		mailMessage = cause;
                		} catch (Exception e) {
                    		shownMessage = "The cause of the error could not be determined.";
                    		mailMessage = "The cause of the error could not be determined.";            			
                		}
            		} catch (Throwable e) {
            			throwable = e;
            			try {
            				StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            				// Walks from the outermost frame inward and overwrites each match, so
            				// the last match kept is the innermost frame whose class starts with
            				// the app's package prefix. The text gives the exception class, file
            				// and line, plus the name of the method that frame called, when there
            				// is one.
            				for (int i = stackTraceElements.length - 1; i >= 0; --i)
            					if (stackTraceElements[i].getClassName().startsWith("uk.co.tordetra"))
            						errorText = throwable.getClass().getName() + " at " + stackTraceElements[i].getFileName() + " line " + stackTraceElements[i].getLineNumber() + (i > 0 ? " " + stackTraceElements[i-1].getMethodName() : "");
                    		shownMessage = "Cannot write to the SD card.  Please try removing and re-inserting the SD card.";
                    		mailMessage = "Cannot write to the SD card.  Please try removing and re-inserting the SD card.";        				
            			} catch (Throwable e2) {
                    		shownMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";
                    		mailMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";        			
            			}
            		}
            	}
        	} catch (Throwable e) {
            	shownMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";
            	mailMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";        			
        	}
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	shownMessage = "Cannot write to the SD card.  Please try removing and re-inserting the SD card.";
        	mailMessage = "Cannot write to the SD card.  Please try removing and re-inserting the SD card.";
        } else if (Environment.MEDIA_NOFS.equals(state)) {
        	shownMessage = "The SD card was not recognised.  It may need to be formatted.";
        	mailMessage = "The SD card was not recognised.  It may need to be formatted.";
        } else if (Environment.MEDIA_REMOVED.equals(state)) {
        	shownMessage = "No SD card found.  Please insert an SD card.";
        	mailMessage = "No SD card found.  Please insert an SD card.";
        } else if (Environment.MEDIA_SHARED.equals(state)) {
        	shownMessage = "The SD card is being accessed via USB, and cannot be used.  Please disconnect from USB and try again.";
        	mailMessage = "The SD card is being accessed via USB, and cannot be used.  Please disconnect from USB and try again.";
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(state) || Environment.MEDIA_UNMOUNTED.equals(state)) {
        	shownMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";
        	mailMessage = "The SD card cannot be accessed.  Please try removing and re-inserting the SD card.";
        }

		// Without a stack location, the mail subject falls back to the same text as the message.
		if ("".equals(errorText)) errorText = mailMessage;
		
        // Html.fromHtml turns the markup into styled text; the mail link's subject is the device
        // model followed by errorText.
        CharSequence errorHtml = Html.fromHtml(
        		"VIE encountered an error.<br><br>" +
        		"<b>" + shownMessage + "</b><br><br>" +
        		"If the error persists, try restarting the phone." +
        		"<br><br>" +
        		"If restarting the phone does not solve the problem, please e-mail the developers at " +
        		"<a href" + "=\"mailto:vie.support@mail.example" +
        		"?subject=" +
        		"VIE Error on " + Build.MODEL + ": " +
        		errorText +
        		"\">vie.support@mail.example</a> specifying which application you are using and the circumstances under which the error occurred."
        		.replace("<br><br><br><br", "<br><br>"),
        		null,
        		null);
        errorView.setText(errorHtml);
        // A TextView only follows links once it has LinkMovementMethod, so it is set unless
        // already present.
        MovementMethod movementMethod = errorView.getMovementMethod();
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod))
            errorView.setMovementMethod(LinkMovementMethod.getInstance());
        
        errorView.setGravity(Gravity.CENTER);
        setContentView(errorView);
	}
}

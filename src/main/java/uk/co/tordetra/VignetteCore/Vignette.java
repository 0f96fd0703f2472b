/*
 * Runs the camera activity: a live viewfinder (homeView with the viewfinder overlay), an edit view
 * that shows the processed picture, and a set of full-screen panels, of which showPanel keeps at
 * most one visible. A shot goes from takePicture to homeView and comes back into saveJpeg. A
 * picked or shared file enters through importImage instead. Either way the image is stored in VIE,
 * and applyEffects then picks the filter, frame, comment and shooting-mode handling, and either
 * queues the result through queuePicture or posts a task that shows it in the edit view. State is
 * shared through static fields and the static instance that every VIE call receives, and the
 * synchronized image methods raise busyDepth while they work. Lifecycle callbacks start and stop
 * location updates, orientation tracking, keyguard and muting in matching pairs.
 */
package uk.co.tordetra.VignetteCore;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Random;

import uk.co.tordetra.VIE.VIE;
import uk.co.tordetra.VIE.VieLog;

@SuppressWarnings("deprecation")
public abstract class Vignette extends Activity implements LocationListener {

	/**
	 * The running activity, set in onCreate and passed as the context to every VIE call and to the
	 * audio service lookups.
	 */
	static Vignette instance;
	/**
	 * Together with keyboardOpen this decides layout: updateOrientation and takePicture treat the
	 * device as held upright only when portrait is true and no hardware keyboard is out.
	 */
	public static boolean portrait = true;
	public static boolean keyboardOpen = false;
	/**
	 * Static, so only the first failure in onCreate or onResume for the process is reported.
	 */
	static boolean errorReported = false;
	
	public static ViewfinderOverlay viewfinder = null;
	
	/**
	 * Filled in onCreate with the width always holding the longer side.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * Set through setPreviewSize; saveJpeg flips rotated when the height is greater than the
	 * width.
	 */
	public static int previewWidth = 0, previewHeight = 0;
	
	/**
	 * Posts the delayed shot tasks for steady shot, self timer and time lapse on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private BroadcastReceiver receiver = null;
	
	/**
	 * fromImageCapture is true when the activity is started with the image-capture action, which
	 * swaps the save items for Accept and forces normal shooting mode; accepted empties the menu
	 * after Accept. onStart resets both.
	 */
	private boolean fromImageCapture = false, accepted = false;

	/**
	 * importing is set after a shared image arrives, so onResume shows an importing message
	 * instead of restarting the viewfinder; processing marks an imported picture, which makes
	 * applyEffects turn zoom off and use normal shooting mode.
	 */
	boolean importing = false, processing = false;
	boolean previewing = true;
	/**
	 * True once Save a copy was chosen: it hides Discard and the save items, shows Close instead,
	 * and makes stopCapture discard the stored image.
	 */
	private boolean copySaved = false;
	/**
	 * rotated decides the angle, 90 or 0, that is passed to VIE when the picture is queued, shared
	 * or returned.
	 */
	boolean rotated = false, autoRotate = false;
	
	/**
	 * Nesting count of image operations in progress; each synchronized image method raises it on
	 * entry and lowers it on exit, and onPrepareOptionsMenu adds no items while it is above zero.
	 */
	private int busyDepth = 0;
	
	/**
	 * Position within a multi-shot sequence: it cycles 1 to 4 in strip and grid modes and 1 to 2
	 * in double mode, and it counts shots in time lapse mode.
	 */
	int shotIndex = 0;
	private LocationManager locationManager = null;
	/**
	 * Latest accepted fix, cleared whenever updates stop or GPS becomes unavailable; saveJpeg
	 * geotags with it when it is present.
	 */
	private Location location = null;
	
	CameraPreviewBase homeView = null;
    BitmapPreviewView editView = null;
    View currentView = null;
    
    /**
     * Time a delayed shot was started, or 0 when none is pending; stopCapture and the end of a
     * multi-shot sequence clear it.
     */
    long pendingShotTime = 0;
	
    private VignetteMenuPanel optionsMenu = null;
    /**
     * Starts true, but onCreate calls closeOptionsMenu, which sets it to false before anything is
     * shown.
     */
    private boolean optionsMenuOpen = true;
	
	PagedScreen zoomPanel = null;
	PagedScreen effectPanel = null;
	PagedScreen jpegPanel = null;
	PagedScreen cameraPanel = null;
	PagedScreen flashPanel = null;
	PagedScreen shootingModePanel = null;
	PagedScreen settingsPanel = null;
	PagedScreen helpPanel = null;
	/**
	 * The panel currently shown, or null when the home or edit view is showing; it is set only
	 * through showPanel.
	 */
	PagedScreen activePanel = null;	
	public MediaPlayer clickPlayer = null;
	public MediaPlayer shutterPlayer = null;
	private PowerManager.WakeLock wakeLock = null;
	
    /**
     * savedVolume holds the system stream volume captured before the first mute; muteDepth counts
     * the mutes since the last restoreAudio so that each one is undone.
     */
    private int savedVolume = 0, muteDepth = 0;
	
	/**
	 * Tracks whether this activity currently holds the keyguard disabled, so that disable and
	 * reenable are each issued once.
	 */
	private boolean keyguardDisabled = false;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	
	/**
	 * Enabled in onResume and disabled in stopCapture.
	 */
	private OrientationEventListener orientationListener = null;
	
	/**
	 * Last time movement was reported; steady shot mode waits while this lies within the last 500
	 * ms.
	 */
	long lastMovementTime = 0;
	
	/**
	 * Stores the camera preview size and asks the viewfinder to reload; any failure, including one
	 * from a viewfinder not yet created, is ignored.
	 */
	public static void setPreviewSize(int width, int height) {
		previewWidth = width; previewHeight = height;
		try { viewfinder.reloadSettings(); }
		catch (Exception e) {}
	}
	
	/**
	 * Loads a picked or shared image into VIE and runs it through applyEffects as an imported
	 * picture. processing is set so that applyEffects turns zoom off and treats the picture as a
	 * normal shot, and previewing is cleared.
	 */
	private synchronized void importImage(File file, String time, String angle, String latitude, String longitude) {
		busyDepth++;
		processing = true;
		previewing = false;
		copySaved = false;
	
		String folder = PreferenceStore.getString("jpegfolder", "/sdcard/Vignette")+"/";
		// With the filename preference set to date, the name is the current time formatted from
		// year down to milliseconds with dashes; otherwise it is the raw millisecond count. Both
		// get a .jpg suffix in the chosen folder.
		String filename = "date".equals(PreferenceStore.getString("jpegfilename", "milliseconds")) ? folder+new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(System.currentTimeMillis())+".jpg" : folder+System.currentTimeMillis()+".jpg";
		long timeTaken = System.currentTimeMillis();
		// The media store date-taken text is used when it parses as a long; an empty or missing
		// value keeps the current time.
		try { timeTaken = Long.parseLong(time); } catch (Exception e) {}
		
		VIE.storeImage(instance, "", "", timeTaken, filename, file);
		
		// Empty or missing coordinates fail to parse, so no location is set on the image.
		try {
			double lat = Double.parseDouble(latitude), lng = Double.parseDouble(longitude);
			VIE.setLocation(instance, lat, lng);
		}
		catch (Exception e) {}
        // Quality names map to JPEG quality values: low 65, fine 95, superfine 100, and anything
        // else, including normal, 85.
        String quality = PreferenceStore.getString("jpegquality", "normal");
        if ("low".equals(quality)) VIE.setQuality(instance, 65);
        else if ("fine".equals(quality)) VIE.setQuality(instance, 95);
        else if ("superfine".equals(quality)) VIE.setQuality(instance, 100);
        else VIE.setQuality(instance, 85);
		
		// The picture counts as rotated when VIE reports it as portrait or the media store
		// orientation is exactly "90"; other angles such as "180" or "270" leave it unrotated.
		rotated = VIE.isPortrait(instance) || "90".equals(angle);
		applyEffects();
		busyDepth--;
	}
	
	/**
	 * Creates the keyguard lock on first use. Only if this activity disabled the keyguard does it
	 * report user activity and reenable the keyguard.
	 */
	private void restoreKeyguard() {
		if (keyguardLock == null) keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("Vignette");
		if (keyguardDisabled) {
			keyguardDisabled = false;
			((PowerManager) getSystemService(Context.POWER_SERVICE)).userActivity(SystemClock.uptimeMillis(), true);
	        keyguardLock.reenableKeyguard();
		}
	}
	
	/**
	 * Recomputes the requested orientation after a change of view, panel, portrait state or
	 * keyboard. The viewfinder with no panel always stays landscape and is told to draw rotated
	 * when the device is held upright; everything else follows the device, locked to portrait when
	 * upright with no keyboard and to landscape otherwise.
	 */
	final void updateOrientation() {
		closeOptionsMenu();
		
		if (currentView == homeView && activePanel == null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			viewfinder.setRotated(portrait && !keyboardOpen);
		}
		else {
			if (portrait && !keyboardOpen) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Panels get the opaque dark background in portrait and a half-transparent black (ARGB
			// alpha 0x7F) over the landscape layout.
			if (activePanel != null) if (portrait && !keyboardOpen) activePanel.setBackgroundResource(android.R.color.background_dark);
				else activePanel.setBackgroundColor(0x7F000000);
		}
	}
	
	public abstract boolean hasCamera();

	/**
	 * Switches between the viewfinder and the edit view; showPanel(null) first hides any panel and
	 * redoes the orientation. Any other view only sets currentView.
	 */
	public final void showView(View view) {
		currentView = view;
		showPanel(null);
		// Returning to the viewfinder clears its idle message, reloads its settings and hides the
		// edit view.
		if (currentView == homeView) {
			homeView.requestRelayout();
			viewfinder.setIdleMessage("");
			viewfinder.reloadSettings();
			viewfinder.setVisibility(View.VISIBLE);
			viewfinder.requestFocus();
			editView.setVisibility(View.GONE);
		}
		else if (currentView == editView) {
			viewfinder.setVisibility(View.GONE);
			editView.startLoad();
			editView.setVisibility(View.VISIBLE);
			editView.requestFocus();
		}
	}
	
	/**
	 * Makes the given screen the only visible panel, or hides them all when it is null.
	 * activePanel is assigned before updateOrientation because that method reads it, and any
	 * pending focus is cancelled. Panels that are still null are skipped.
	 */
	public final void showPanel(PagedScreen screen) {
		activePanel = screen;
		updateOrientation();
		
		homeView.cancelFocus();
		
		if (activePanel != null) activePanel.initialise();
		
		if (zoomPanel != null) zoomPanel.setVisibility(activePanel == zoomPanel ? View.VISIBLE : View.GONE);
		if (effectPanel != null) effectPanel.setVisibility(activePanel == effectPanel ? View.VISIBLE : View.GONE);
		if (jpegPanel != null) jpegPanel.setVisibility(activePanel == jpegPanel ? View.VISIBLE : View.GONE);
		if (cameraPanel != null) cameraPanel.setVisibility(activePanel == cameraPanel ? View.VISIBLE : View.GONE);
		if (flashPanel != null) flashPanel.setVisibility(activePanel == flashPanel ? View.VISIBLE : View.GONE);
		if (shootingModePanel != null) shootingModePanel.setVisibility(activePanel == shootingModePanel ? View.VISIBLE : View.GONE);
		if (settingsPanel != null) settingsPanel.setVisibility(activePanel == settingsPanel ? View.VISIBLE : View.GONE);
		if (helpPanel != null) helpPanel.setVisibility(activePanel == helpPanel ? View.VISIBLE : View.GONE);
		
		// With no panel, the viewfinder and the edit view can take focus again; with a panel, both
		// lose focusability so that keys and touches reach the panel.
		if (activePanel == null) {
			viewfinder.setVisibility(currentView == homeView ? View.VISIBLE : View.GONE);
			viewfinder.setFocusableInTouchMode(true);
			editView.setFocusableInTouchMode(true);
		}
		else {
		    viewfinder.setVisibility(View.GONE);
			viewfinder.setFocusable(false);
			editView.setFocusable(false);
		    activePanel.setFocusableInTouchMode(true);
		    activePanel.requestFocus();
		}
	}
	
	/**
	 * Receives the JPEG bytes of a captured shot, stores them in VIE under a new filename, applies
	 * the geotag and quality, and runs applyEffects. processing is cleared here so that the camera
	 * shot keeps its zoom and shooting mode.
	 */
	final synchronized void saveJpeg(byte[] data) {
		busyDepth++;
		processing = false;
		previewing = !processing;
		copySaved = false;
		
		String folder = PreferenceStore.getString("jpegfolder", "/sdcard/Vignette")+"/";
		String filename = "date".equals(PreferenceStore.getString("jpegfilename", "milliseconds")) ? folder+new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(System.currentTimeMillis())+".jpg" : folder+System.currentTimeMillis()+".jpg";
		
		VIE.storeJpegBytes(instance, "", "", filename, data);
		
        try {
        	if (location != null) VIE.setLocation(instance, location.getLatitude(), location.getLongitude());
        }
        catch (Exception e) {}
        String quality = PreferenceStore.getString("jpegquality", "normal");
        if ("low".equals(quality)) VIE.setQuality(instance, 65);
        else if ("fine".equals(quality)) VIE.setQuality(instance, 95);
        else if ("superfine".equals(quality)) VIE.setQuality(instance, 100);
        else VIE.setQuality(instance, 85);
		
        // rotated was set from the holding position in takePicture; a preview taller than it is
        // wide inverts it, so with a 480x640 preview a landscape shot becomes rotated.
        if (previewHeight > previewWidth) rotated = !rotated;
        applyEffects();
		
		// With saveoriginals on, the unprocessed bytes are also written to the camera folder and
		// registered with the media store. Any failure is swallowed, so the effect pipeline above
		// is unaffected.
		if (PreferenceStore.getFlag("saveoriginals")) {
			try {
				// For example "/sdcard/Vignette/123.jpg" becomes
				// "/sdcard/DCIM/Camera/123-orig.jpg"; a folder other than "/sdcard/Vignette" keeps
				// its path and only gets the suffix.
				File fname = VIE.resolveFile(filename.replace("/sdcard/Vignette", "/sdcard/DCIM/Camera").replace(".jpg", "-orig.jpg"));
		        ContentValues image = new ContentValues();
		        File file = fname.getParentFile();
		        String path = file.toString().toLowerCase();
				String name = file.getName();
		        // The bucket id is the hash of the lower-cased parent folder path. Existing rows
		        // with the same bucket name are updated to this id before the file is written.
		        image.put(ImageColumns.BUCKET_ID, path.hashCode());
		        image.put(ImageColumns.BUCKET_DISPLAY_NAME, name);
		        try { getContentResolver().update(VIE.getContentUri(), image, ImageColumns.BUCKET_DISPLAY_NAME+"=?", new String[] { file.getName() }); }
				catch (Exception e) {}
				file.mkdirs();
		        // Overwrites any existing file; the stream is closed even if the write fails.
		        FileOutputStream stream = new FileOutputStream(fname, false);
		        try { stream.write(data); }
		        finally { stream.close(); }
		        long taken = System.currentTimeMillis();
		        image.put(ImageColumns.TITLE, fname.getName());
		        image.put(ImageColumns.DISPLAY_NAME, fname.getName());
		        image.put(ImageColumns.DESCRIPTION, "");
		        // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in
		        // milliseconds, hence the division by 1000.
		        image.put(ImageColumns.DATE_ADDED, taken/1000);
		        image.put(ImageColumns.DATE_TAKEN, taken);
		        image.put(ImageColumns.DATE_MODIFIED, taken/1000);
		        image.put(ImageColumns.MIME_TYPE, "image/jpeg");
		        // Records 90 when the device was upright at save time and 0 otherwise.
		        image.put(ImageColumns.ORIENTATION, portrait ? 90 : 0);
		        image.put(MediaStore.MediaColumns.SIZE, fname.length());
		        try {
		        	if (location != null) {
		        		image.put(ImageColumns.LATITUDE, location.getLatitude());
		        		image.put(ImageColumns.LONGITUDE, location.getLongitude());
		        	}
		        }
		        catch (Exception e) {}
		        image.put(Images.ImageColumns.DATA, fname.toString().toLowerCase());
		        getContentResolver().insert(VIE.getContentUri(), image);
			}
			catch (Exception e) {}
		}
		
		busyDepth--;
	}
	
	/**
	 * Undoes every mute made by takePicture, one setStreamMute(false) per count, then restores the
	 * saved system volume if one was captured.
	 */
	final void restoreAudio() {
		AudioManager audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
		while (muteDepth > 0) {
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
			muteDepth--;
		}
		if (savedVolume != 0) audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);
	    audioManager.adjustVolume(0, 0);
	}
	
	/**
	 * Keeps the keyguard disabled while the camera is in front, unless the nokeepunlocked flag is
	 * set, in which case any earlier disable is undone. disableKeyguard is issued only once while
	 * keyguardDisabled stays true.
	 */
	final void unlockScreen() {
	    if (keyguardLock == null) keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("Vignette");
		if (PreferenceStore.getFlag("nokeepunlocked")) restoreKeyguard(); else if (!keyguardDisabled) {
	    	keyguardDisabled = true;
	    	keyguardLock.disableKeyguard();
	    }	
	}
	
	@Override
    public void closeOptionsMenu() {
		optionsMenu.setVisibility(View.GONE);
    	optionsMenuOpen = false;
    	super.closeOptionsMenu();
    }
	
	/**
	 * Central step once an image is in VIE: it picks the filter and frame, writes the comment, and
	 * decides by shooting mode what happens next. It does anything only when VIE holds a stored
	 * image or every slot of a strip, grid or double sequence.
	 */
	final synchronized void applyEffects() {
		busyDepth++;
		if (VIE.hasStoredImage(instance) || VIE.hasAllSlots(instance, "strip") || VIE.hasAllSlots(instance, "grid") || VIE.hasAllSlots(instance, "double")) {
			PreferenceStore.getString("jpegsize", "M");
			// The saved filter and frame are the defaults; a random favourite or a random preset
			// may replace them below.
			String filterName = PreferenceStore.getString("filtername", ""), filter = PreferenceStore.getString("filter", "0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0");
			String frameName = PreferenceStore.getString("framename", ""), frame = PreferenceStore.getString("frame", "100, 75, 100, 75, 100, 75, 100, 75, 0");
			
			if ("random".equals(PreferenceStore.getString("favourite", "none"))) {
				String[] favourites = PreferenceStore.getFavourites();
				// One draw, made before the loop, picks the last favourite applied; with none stored
				// nothing is applied.
				int pick = favourites.length > 0 ? new Random().nextInt(favourites.length) : -1;
				// Only favourites with exactly six #-separated fields count, and the last such
				// entry up to pick wins. For example, with pick 2 and entry 2 malformed, entry 1
				// is used.
				for (int i = 0; i <= pick; i++) {
					String[] item = favourites[i].split("#");
					if (item.length == 6) {
						filterName = item[2];
						filter = item[3];
						frameName = item[4];
						frame = item[5];
					}
				}
			}
			
			// Select a random filter and frame if needed
			if (filter.startsWith("random")) {
				// For a value of the form "random <group>", the group is passed to the preset
				// picker. The result is "name#values", and the first line of the name part becomes
				// the label.
				String workset = EffectPresets.pickRandomPreset(filter.replace("random ", ""));
				filterName = workset.split("#")[0].split("\n")[0];
				filter = workset.split("#")[1];
			}
			if (frame.startsWith("random")) {
				String workset = FrameOptions.pickRandomFrame(frame.replace("random ", ""));
				frameName = workset.split("#")[0].split("\n")[0];
				frame = workset.split("#")[1];
			}
			
			// Update the editor image
			String zoomMode = PreferenceStore.getString("zoommode", "off");
			if (processing) zoomMode = "off";
			
			// crop mode hands the viewfinder zoom to the image update. zoom mode processes at 1.0
			// and then sets an upscale of the reciprocal, so a zoom of 2 gives 0.5. off uses 1.0
			// alone.
			if ("crop".equals(zoomMode)) VIE.updateStoredImage(instance, viewfinder.getZoom(), filter, frame);
			else
			{
				VIE.updateStoredImage(instance, 1.0f, filter, frame);
				if ("zoom".equals(zoomMode)) VIE.setUpscale(instance, 1/viewfinder.getZoom());
			}
			
			// The comment starts with the effect and frame labels. Each camera setting is appended
			// only when its ...values preference is not auto, and its label is read from the
			// matching setting key.
			String comment = "Created with Vignette for Android\nEffect: "+filterName+"\nFrame: "+frameName;
			if (!"auto".equals(PreferenceStore.getString("scenemodevalues", "auto"))) comment += "\nScene mode: "+LabelFormatter.formatLabel(PreferenceStore.getString("scenemode", "auto"));
			if (!"auto".equals(PreferenceStore.getString("whitebalancevalues", "auto"))) comment += "\nWhite balance: "+LabelFormatter.formatLabel(PreferenceStore.getString("whitebalance", "auto"));
			if (!"auto".equals(PreferenceStore.getString("sensitivityvalues", "auto"))) comment += "\nSensitivity: "+LabelFormatter.formatLabel(PreferenceStore.getString("sensitivity", "auto"));
			if (!"auto".equals(PreferenceStore.getString("focusmodevalues", "auto"))) comment += "\nFocus distance: "+LabelFormatter.formatLabel(PreferenceStore.getString("focusmode", "auto"));
			if (!"auto".equals(PreferenceStore.getString("metermodevalues", "auto"))) comment += "\nMetering mode: "+LabelFormatter.formatLabel(PreferenceStore.getString("metermode", "auto"));
			if (!"auto".equals(PreferenceStore.getString("antibandingvalues", "auto"))) comment += "\nAnti-banding: "+LabelFormatter.formatLabel(PreferenceStore.getString("antibanding", "auto"));
			if (!"auto".equals(PreferenceStore.getString("imagestabilisationvalues", "auto"))) comment += "\nImage stabilisation: "+LabelFormatter.formatLabel(PreferenceStore.getString("imagestabilisation", "auto"));
			
			VIE.setComment(instance, comment);
			
			String shootingMode = PreferenceStore.getString("shootingmode", "normal");
			// Imported pictures and image-capture requests ignore the shooting mode.
			if (processing || fromImageCapture) shootingMode = "normal";
			// The last shot of a sequence (shot 4 for strip and grid, shot 2 for double) fills its
			// slot, clears the pending status and then carries on as a normal shot, so the full
			// composite goes to the edit view.
			if ((shotIndex == 4 && (("strip".equals(shootingMode) || "grid".equals(shootingMode)))) || (shotIndex == 2 && "double".equals(shootingMode))) {
				VIE.prepareForSlot(instance, shootingMode+shotIndex);
				pendingShotTime = 0;
				runOnUiThread(new ClearStatusTask());
				shootingMode = "normal";
			}
			
			// blind, fast shot and time lapse queue the result straight away without the edit
			// view; time lapse also refreshes its status text.
			if ("blind".equals(shootingMode) || "fast shot".equals(shootingMode)) queuePicture();
			else if ("time lapse".equals(shootingMode)) {
				runOnUiThread(new TimeLapseStatusTask(this));
				queuePicture();
			}
			else if ("strip".equals(shootingMode)) {
				// Each earlier sequence shot is stored in its numbered slot, such as "strip2", and
				// updates the status, which leaves the sequence open for the next shot.
				VIE.prepareForSlot(instance, shootingMode+shotIndex);
				runOnUiThread(new StripStatusTask(this));
			}
			else if ("grid".equals(shootingMode)) {
				VIE.prepareForSlot(instance, shootingMode+shotIndex);
				runOnUiThread(new GridStatusTask(this));
			}
			else if ("double".equals(shootingMode)) {
				VIE.prepareForSlot(instance, shootingMode+shotIndex);
				runOnUiThread(new DoubleStatusTask(this));
			}
			else {
				// Normal shots open the processed picture in the edit view.
				copySaved = false;
				runOnUiThread(new PreviewCreateTask(this));
			}
		}
		busyDepth--;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the custom menu is visible it gets every touch; a touch it does not consume closes
		// it, and the event is never passed to the views underneath.
		if (optionsMenu.getVisibility() == View.GONE) return super.dispatchTouchEvent(ev);
		else {
			if (!optionsMenu.dispatchTouchEvent(ev)) closeOptionsMenu();
			return true;
		}
	}
	
	/**
	 * Drops the stored image in VIE and posts the task that returns to a ready preview.
	 */
	final synchronized void resetPreview() {
		busyDepth++;
		VIE.discardStoredImage(instance);
		runOnUiThread(new PreviewReadyTask(this));
		busyDepth--;
	}
	
	/**
	 * Writes out the processed result. For a full sequence it saves the stored filename and
	 * renders the intermediate slots into composite.raw, layering each slot from the second on
	 * onto that file. It restores the real filename before the last slot, so only the finished
	 * composite lands there. A single image is queued directly, and the preview-ready task is
	 * posted at the end.
	 */
	final synchronized void queuePicture() {
		busyDepth++;
		VIE.setAngle(instance, rotated ? 90 : 0);
		if (VIE.hasAllSlots(instance, "strip")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setStrip(instance, 1); VIE.queueImage(instance, "strip1");
			VIE.setStrip(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImage(instance, "strip2");
			VIE.setStrip(instance, 3); VIE.queueImage(instance, "strip3");
			VIE.setFilename(instance, fname); VIE.setStrip(instance, 4); VIE.queueImage(instance, "strip4");
		}
		else if (VIE.hasAllSlots(instance, "grid")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setGrid(instance, 1); VIE.queueImage(instance, "grid1");
			VIE.setGrid(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImage(instance, "grid2");
			VIE.setGrid(instance, 3); VIE.queueImage(instance, "grid3");
			VIE.setFilename(instance, fname); VIE.setGrid(instance, 4); VIE.queueImage(instance, "grid4");
		}
		else if (VIE.hasAllSlots(instance, "double")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setDouble(instance, 1); VIE.queueImage(instance, "double1");
			// Double has only two slots, so the filename is restored and the composite applied on
			// the same second slot.
			VIE.setFilename(instance, fname); VIE.setDouble(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImage(instance, "double2");
		}
		else if (VIE.hasStoredImage(instance)) VIE.queueStoredImage(instance);
		runOnUiThread(new PreviewReadyTask(this));
		busyDepth--;
	}
	
	/**
	 * Follows the same composite order as queuePicture, but uses VIE's copy variants. Afterwards
	 * the composite source and the angle are reset, and no view change is posted.
	 */
	final synchronized void queuePictureCopy() {
		busyDepth++;
		VIE.setAngle(instance, rotated ? 90 : 0);
		if (VIE.hasAllSlots(instance, "strip")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setStrip(instance, 1); VIE.queueImageCopy(instance, "strip1");
			VIE.setStrip(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImageCopy(instance, "strip2");
			VIE.setStrip(instance, 3); VIE.queueImageCopy(instance, "strip3");
			VIE.setFilename(instance, fname); VIE.setStrip(instance, 4); VIE.queueImageCopy(instance, "strip4");
			VIE.setComposite(instance, null);
		}
		else if (VIE.hasAllSlots(instance, "grid")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setGrid(instance, 1); VIE.queueImageCopy(instance, "grid1");
			VIE.setGrid(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImageCopy(instance, "grid2");
			VIE.setGrid(instance, 3); VIE.queueImageCopy(instance, "grid3");
			VIE.setFilename(instance, fname); VIE.setGrid(instance, 4); VIE.queueImageCopy(instance, "grid4");
			VIE.setComposite(instance, null);
		}
		else if (VIE.hasAllSlots(instance, "double")) {
			String fname = VIE.getStoredFilename(instance);
			VIE.setFilename(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw");
			VIE.setDouble(instance, 1); VIE.queueImageCopy(instance, "double1");
			VIE.setFilename(instance, fname); VIE.setDouble(instance, 2); VIE.setComposite(instance, "/sdcard/VIE/"+getPackageName()+"/composite.raw"); VIE.queueImageCopy(instance, "double2");
			VIE.setComposite(instance, null);
		}
		else if (VIE.hasStoredImage(instance)) VIE.queueCopyOfStoredImage(instance);
		VIE.setAngle(instance, 0);
		busyDepth--;
	}
	
	final void cancelFocus() {
		homeView.cancelFocus();
	}
	
    /**
     * Autofocus runs only in the listed modes; blind, fast shot and self timer skip it.
     */
    final void autoFocus() {
		String shootingMode = PreferenceStore.getString("shootingmode", "normal");
		if ("normal".equals(shootingMode) || "steady shot".equals(shootingMode) || "time lapse".equals(shootingMode) || "strip".equals(shootingMode) || "grid".equals(shootingMode) || "double".equals(shootingMode)) homeView.autoFocus();
	}
	
	/**
	 * Mutes the system stream before shooting, capturing the volume only on the first mute so that
	 * restoreAudio can restore it. It then records the holding orientation and branches on the
	 * shooting mode.
	 */
	final void takePicture() {
		AudioManager audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
		if (muteDepth == 0 && savedVolume == 0) savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
    	muteDepth++;
		
		rotated = portrait && !keyboardOpen;
		
		String shootingMode = PreferenceStore.getString("shootingmode", "normal");
		
		if ("steady shot".equals(shootingMode)) {
			// Steady shot waits while movement was seen within the last 500 ms, retrying through a
			// task posted 250 ms later, and keeps the screen on meanwhile.
			if (lastMovementTime > System.currentTimeMillis()-500) {
				viewfinder.setStatusText("Waiting until steady");
				viewfinder.setKeepScreenOn(true);
				pendingShotTime = System.currentTimeMillis();
				handler.postDelayed(new ShotTimeoutTask(this), 250);
				return;
			}
			
			viewfinder.setStatusText("");
			viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
		}
		else if ("self timer".equals(shootingMode)) {
			viewfinder.setStatusText("Self timer running");
			viewfinder.setKeepScreenOn(true);
			pendingShotTime = System.currentTimeMillis();
			// With the default of 2 seconds, focusing is scheduled at 1000 ms and the shot task at
			// 2000 ms; a value of 1 schedules the focus at 0 ms.
			handler.postDelayed(new ShotFocusTask(this), (Integer.parseInt(PreferenceStore.getString("selftimertime", "2"))-1)*1000);
			handler.postDelayed(new ShotResetTask(this), Integer.parseInt(PreferenceStore.getString("selftimertime", "2"))*1000);
			return;
		}
		else if ("time lapse".equals(shootingMode)) {
			// The count is shown before it is incremented, so the first shot reads "0 taken".
			viewfinder.setStatusText("Time lapse: "+shotIndex+" taken");
			shotIndex++;
			// The wake lock lasts the interval plus 15 s, so the default 15 s gives 30000 ms and
			// the device stays awake until the next shot. onPause checks this lock to keep
			// capturing.
			wakeLock.acquire(Integer.parseInt(PreferenceStore.getString("timelapsetime", "15"))*1000+15000);
			viewfinder.setKeepScreenOn(true);
			pendingShotTime = System.currentTimeMillis();
			homeView.takePicture();
			// Each shot schedules a focus one second before the next interval and an idle task at
			// the interval, 14000 and 15000 ms for the default 15.
			handler.postDelayed(new ShotFocusTask(this), (Integer.parseInt(PreferenceStore.getString("timelapsetime", "15"))-1)*1000);
			handler.postDelayed(new ShotIdleTask(this), Integer.parseInt(PreferenceStore.getString("timelapsetime", "15"))*1000);
			return;
		}
		else if ("strip".equals(shootingMode)) {
			// The index runs 1 to 4: after 4 it wraps to 0 and is then incremented to 1, which
			// starts a new sequence.
			if (shotIndex > 3) shotIndex = 0;
			shotIndex++;
		}
		else if ("grid".equals(shootingMode)) {
			if (shotIndex > 3) shotIndex = 0;
			shotIndex++;
		}
		else if ("double".equals(shootingMode)) {
			// Double mode runs 1 to 2 in the same way.
			if (shotIndex > 1) shotIndex = 0;
			shotIndex++;
		}
		
		homeView.takePicture();
	}
	
    /**
     * Tears down capture state. Each step is guarded, so it works on a partly built activity and
     * when called repeatedly from onPause, onStop, onDestroy and Back. A preview already saved as
     * a copy is discarded.
     */
    final void stopCapture() {
    	pendingShotTime = 0;
    	try { homeView.clearPreview(); } catch (Exception e) {}
    	try { viewfinder.setStatusText(""); } catch (Exception e) {}
        try { locationManager.removeUpdates(this); } catch (Exception e) {}
        location = null;
        try { viewfinder.setLocation(location); } catch (Exception e) {}
        try { orientationListener.disable(); } catch (Exception e) {}
        if (copySaved) resetPreview();
    	restoreAudio();
	}
	
	/**
	 * Restarts location updates according to the geotag preference: gps registers both the network
	 * and GPS providers, network only the network one, and any other value none. Updates come
	 * every 1000 ms with no distance threshold, and the fix stays cleared until a new one arrives.
	 */
	final void startLocation() {
		if (locationManager == null) locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try { locationManager.removeUpdates(this); } catch (Exception e) {}
        try {
        	String geotag = PreferenceStore.getString("geotag", "off");
        	if ("gps".equals(geotag)) {
        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        	}
        	else if ("network".equals(geotag))
        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        }
        catch (Exception e) {}
        location = null;
        viewfinder.setLocation(location);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		try {
			// 999 is the request code used by the Import item; cancelled picks and any failure are
			// ignored.
			if (requestCode == 999) if (resultCode == RESULT_OK) {
				Uri selectedFile = data.getData();
				String time = "", angle = "", latitude = "", longitude = "", filename = "";
				
				// A file URI gives the path directly; a content URI is resolved through the media
				// store, which also supplies the date, orientation and coordinates.
				if ("file".equals(selectedFile.getScheme())) filename = selectedFile.getPath();
				else {
					Cursor c = getContentResolver().query(selectedFile, new String[] { ImageColumns.DATA, ImageColumns.DATE_TAKEN, ImageColumns.ORIENTATION, ImageColumns.LATITUDE, ImageColumns.LONGITUDE }, null, null, null);
					c.moveToFirst();
					filename = c.getString(0); time = c.getString(1); angle = c.getString(2); latitude = c.getString(3); longitude = c.getString(4);
					c.close();
				}
				
				importImage(new File(filename), time, angle, latitude, longitude);
			}
		}
        catch (Throwable th) {}
    }
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		// kh is true when a hardware keyboard is exposed; the orientation is only recomputed when
		// that state changes.
		boolean kh = config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		if (keyboardOpen != kh) {
			keyboardOpen = kh;
			updateOrientation();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        VieLog.setTag("Vignette");
        
        instance = this;
        
        if (!hasCamera()) finish();
        
        PreferenceStore.remove("cameraerror");
      	Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        try {
            // One-time check, recorded by the flag, of whether any activity handles the SEND_MSG
            // action for JPEG images; the MessagesProxy component is enabled or disabled to match.
            if (!PreferenceStore.getFlag("htcsense")) {
	        	PreferenceStore.setFlag("htcsense");
	        	Intent mp = new Intent();
	        	mp.setAction("android.intent.action.SEND_MSG");
	        	mp.setType("image/jpeg");
	        	PackageManager pm = getPackageManager();
	        	if (pm.queryIntentActivities(mp, 0).size() > 0)
	        		pm.setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName()+".MessagesProxy"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	        	else
	        		pm.setComponentEnabledSetting(new ComponentName(getPackageName(), getPackageName()+".MessagesProxy"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	        }

	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        	DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	screenWidth = metrics.widthPixels;
        	screenHeight = metrics.heightPixels;

        	// Keep the width as the longer side
        	if (screenWidth < screenHeight) {
	        	// Swaps the two values without a temporary: for 480x800, width becomes 1280,
	        	// height 480, then width 800.
	        	screenWidth += screenHeight;
	        	screenHeight = screenWidth-screenHeight;
	        	screenWidth -= screenHeight;
        	}
	        
	        receiver = new PhotoCountReceiver();
        	// PhotoCountReceiver listens for the VIE finish broadcast and is unregistered in
        	// onDestroy.
        	registerReceiver(receiver, new IntentFilter("uk.co.tordetra.VIE.FINISH"));
        	
        	homeView = new CaptureCallbacks(this, this);
            setContentView(homeView);
            
        	editView = new BitmapPreviewView(this);
        	addContentView(editView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            
        	LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        	
        	zoomPanel = new ZoomPanel(this, this);
        	addContentView(zoomPanel, lp);
        	
        	effectPanel = new EffectPanel(this, this);
        	addContentView(effectPanel, lp);
        	
        	jpegPanel = new JpegPanel(this, this);
        	addContentView(jpegPanel, lp);
        	
        	cameraPanel = new CameraSettingsPanel(this, this);
        	addContentView(cameraPanel, lp);
        	
        	flashPanel = new FlashModePanel(this, this);
        	addContentView(flashPanel, lp);
        	
        	shootingModePanel = new ShootingModePanel(this, this);
        	addContentView(shootingModePanel, lp);
        	
        	settingsPanel = new AppSettingsPanel(this, this);
        	addContentView(settingsPanel, lp);
        	
        	helpPanel = new HelpPanel(this, this);
        	addContentView(helpPanel, lp);
        	
        	// Both sounds use the alarm stream, which is separate from the system stream muted in
        	// takePicture; a failed load is ignored.
        	clickPlayer = new MediaPlayer();
        	try {
        		clickPlayer.setDataSource("/system/media/audio/ui/camera_click.ogg");
        		clickPlayer.setVolume(0.5f, 0.5f);
        		clickPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        		clickPlayer.prepare();
        	}
        	catch (Exception e) {}
        	
        	shutterPlayer = new MediaPlayer();
        	try {
        		AssetFileDescriptor afd = instance.getResources().openRawResourceFd(instance.getResources().getIdentifier("shutter", "raw", getPackageName()));
        		shutterPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        		afd.close();
        		shutterPlayer.setVolume(0.5f, 0.5f);
        		shutterPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        		shutterPlayer.prepare();
        	}
        	catch (Exception e) {}
        	
        	viewfinder = new ShootingModeCallbacks(this, this);
            addContentView(viewfinder, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        	viewfinder.setKeepScreenOn(PreferenceStore.getFlag("keepscreenon"));
            
            optionsMenu = new MenuActions(this, this);
            addContentView(optionsMenu, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            closeOptionsMenu();
            
            // Default favourites are added once and only when the list is empty; after the flag is
            // set this block never runs again.
            if (!PreferenceStore.getFlag("installedfavourites")) {
            	if (PreferenceStore.getFavourites().length == 0) {
     	        	PreferenceStore.addFavourite("Holga-style#1#Toy camera BW#0.6, 24, 45, 40, -13, 24, 45, 40, -15, 24, 45, 40, -19, filmgrain+over#Square black#75, 75, 75, 75, 84, 84, 84, 84, 0, 0, 0, black");
     	        	PreferenceStore.addFavourite("Diana-style#2#Toy camera#0.5, 140, -20, -20, 0, -10, 110, -10, 10, -10, -10, 120, 0, leak+filmgrain#Square bordered#75, 75, 75, 75, 84, 84, 84, 84, 0, 0, 0");
     	        	PreferenceStore.addFavourite("Polaroid-style#3#SX-70#0.3, 50, 20, 0, 30, 30, 100, 30, 0, 0, 0, 80, 10, filmgrain#Instant classic#66, 69, 66, 69, 77, 80, 77, 108, 3, 0, 0, instant");
     	        	PreferenceStore.addFavourite("Retro#4#Faded#0.1, 50, 10, 10, 10, 10, 50, 10, 10, 10, 10, 30, 15, filmgrain+over#3:2 rounded#97, 64, 97, 65, 106, 70, 106, 71, 0, 12, 12"); 
     	        }
            	PreferenceStore.setFlag("installedfavourites");
            }
        	
            // Partial wake lock that only time lapse acquires, keeping the CPU running between
            // shots.
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Vignette");
        	
        	orientationListener = new OrientationTracker(this, instance);
        }
        catch (Throwable th) {
            // A startup failure is reported once through StartErrorReporter instead of crashing
            // the activity.
            if (!errorReported) {
            	errorReported = true;
            	new StartErrorReporter().reportError(th);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }

    @Override
    public void onDestroy() {
    	stopCapture();
    	try { unregisterReceiver(receiver); } catch (Exception e) {}
    	if (clickPlayer != null) clickPlayer.release();
    	if (shutterPlayer != null) shutterPlayer.release();
    	super.onDestroy();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean exit = false;
    	// In the edit view the camera, centre, enter and search keys open the menu; elsewhere the
    	// camera key is consumed here without action.
    	if (currentView == editView && (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
    		openOptionsMenu();
    		exit = true;
        }    	    	
    	else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
    		exit = true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (optionsMenuOpen) {
    			closeOptionsMenu();
    			exit = true;
    		}
    		else if (activePanel != null) {
                activePanel.onBack();
                exit = true;
    		}
    		else if (currentView == editView) {
    			openOptionsMenu();
    			exit = true;
    		}
    		else {
    			setResult(RESULT_CANCELED);
    			stopCapture();
    			importing = false;
    			finish();
    			exit = true;
    		}
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU && activePanel == null && currentView == homeView) {
			openOptionsMenu();
			exit = true;
		}
		return exit;
	}

    @Override
	public void onLocationChanged(Location location) {
        // GPS fixes always replace the current one, while network fixes are taken only when no fix
        // is held.
        if ("gps".equals(location.getProvider()) || this.location == null) {
        	this.location = location;
        	viewfinder.setLocation(this.location);
        }
	}

	@Override
    public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean exit = false;
		
		// Items are matched by title, so these strings must match the ones added in
		// onPrepareOptionsMenu.
		if ("Gallery".equals(item.getTitle())) {
			VIE.showGallery(instance, PreferenceStore.getString("jpegfolder", "/sdcard/Vignette"));
			exit = true;
		}
		else if ("Effects".equals(item.getTitle())) {
			showPanel(effectPanel);
			exit = true;
		}
		else if ("Import".equals(item.getTitle())) {
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        photoPickerIntent.setType("image/*");
	        startActivityForResult(photoPickerIntent, 999);
		
			exit = true;
		}
		else if ("Settings".equals(item.getTitle())) {
			showPanel(settingsPanel);
			exit = true;
		}
		else if ("Help".equals(item.getTitle())) {
			showPanel(helpPanel);
			exit = true;
		}
		else if ("Save a copy".equals(item.getTitle())) {
    		// The copy is saved on a background thread; copySaved switches the menu to Close and
    		// makes stopCapture discard the preview.
    		new SaveToSdThread(this).start();
    		copySaved = true;
    		exit = true;
    	}
		else if ("Save and close".equals(item.getTitle())) {
			editView.reset();
			new PickImageThread(this).start();
		
			exit = true;
		}
		else if ("Discard".equals(item.getTitle()) || "Close".equals(item.getTitle())) {
			editView.reset();
			new FinishThread(this).start();
		
			exit = true;
		}
		else if ("Rotate".equals(item.getTitle())) {
			// Toggling rotated changes the angle used when saving and sharing; copySaved is
			// cleared and the edit view reloads.
			rotated = !rotated;
			copySaved = false;
			editView.startLoad();
			
			exit = true;
		}
		else if ("Accept".equals(item.getTitle())) {
			// Returns the picture to the image-capture caller with the current angle; accepted
			// then keeps the menu empty.
			accepted = true;
		
			editView.reset();
			VIE.setAngle(instance, rotated ? 90 : 0);
    		VIE.returnPreview(instance);
		}
		else if ("Share this preview".equals(item.getTitle())) {
			VIE.setAngle(instance, rotated ? 90 : 0);
    		VIE.shareImage(instance);
    		exit = true;
		}
		
        return exit;
	}

	@Override
	protected void onPause() {
		// A held wake lock means a time lapse is running, so capture continues while the activity
		// is paused.
		if (!wakeLock.isHeld()) stopCapture();
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every open from the current view, panel and save state, and
		// returning false shows no menu. Busy and accepted states both give no menu.
		menu.clear();
		
		boolean result = false;
		if (busyDepth > 0) result = false;
		else if (accepted) return false;
		else if (activePanel == null && currentView == homeView) {
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Gallery").setIcon(android.R.drawable.ic_menu_gallery);
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Import").setIcon(android.R.drawable.ic_menu_set_as);
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Settings").setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Help").setIcon(android.R.drawable.ic_menu_help);
			result = true;
		}
		else if (activePanel == null && currentView == editView) {
			// Opening the menu in the edit view clears previewing.
			previewing = false;
			if (!copySaved) menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Discard").setIcon(android.R.drawable.ic_menu_delete);
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Effects").setIcon(android.R.drawable.ic_menu_camera);
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Rotate").setIcon(android.R.drawable.ic_menu_rotate);
			// Image-capture callers only get Accept. Otherwise the save items depend on copySaved,
			// and sharing needs a stored single image.
			if (fromImageCapture) menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Accept").setIcon(android.R.drawable.ic_menu_save);
			else {
				if (!copySaved)
				{
					menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Save and close").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
					menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Save a copy").setIcon(android.R.drawable.ic_menu_save);
				}
				else menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Close").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
				
				if (VIE.hasStoredImage(instance)) menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Share this preview").setIcon(android.R.drawable.ic_menu_share);
			}
			
			result = true;
		}
		
		return result;
	}

	@Override
	public void onProviderDisabled(String provider) {
		location = null;
		viewfinder.setLocation(location);
	}

	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
    protected void onRestart() {
    	super.onRestart();
    }

	@Override
	protected void onResume() {
    	super.onResume();
    	try {
            // autoRotate is on when either the detectorientation preference or the system
            // auto-rotate setting is set; if reading the setting fails, it stays off.
            try { autoRotate = (PreferenceStore.getFlag("detectorientation") || Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1); }
    	    catch (Exception e) { autoRotate = false; }
            orientationListener.enable();
	        // With detectorientation on, the keyboard state is ignored and the keyboard is treated
	        // as closed.
	        keyboardOpen = !PreferenceStore.getFlag("detectorientation") && getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        	startLocation();
        	unlockScreen();
        	if (importing) viewfinder.setIdleMessage("Importing picture...");
        	else {
	        	viewfinder.setActive(false);
	        	homeView.resetPreview();
	        	viewfinder.setIdleMessage("Started viewfinder");
        	}
        	// A picture or complete sequence still held in VIE reopens the edit view instead of
        	// the viewfinder.
        	if (VIE.hasStoredImage(instance) || VIE.hasAllSlots(instance, "strip") || VIE.hasAllSlots(instance, "grid") || VIE.hasAllSlots(instance, "double")) {
        		previewing = false;
        		viewfinder.setIdleMessage("Reloading picture...");
        		editView.setMessage("Reloading picture...");
        		showView(editView);
        	}
    		else showView(homeView);
        	VIE.scheduleStartAlarm(instance);
        	((PowerManager) getSystemService(Context.POWER_SERVICE)).userActivity(SystemClock.uptimeMillis(), false);
        }
        catch (Throwable th) {
            // Resume failures are reported once, sharing the static flag with onCreate.
            if (!errorReported) {
            	errorReported = true;
            	new ResumeErrorReporter().reportError(th);
            }
        }
	}
	
	@Override
    public void onStart() {
		super.onStart();
		Intent intent = getIntent();
    	fromImageCapture = false;
    	accepted = false;
    	
		if ("uk.co.tordetra.Vignette.SHORTCUT".equals(intent.getAction())) {
			String[] stringValues = new String[] { "zoommode", "favouritename", "favourite", "filtername", "filter", "framename", "frame", "jpegsize", "jpegquality", "jpegfolder", "jpegfilename", "geotag", "scenemode", "whitebalance", "sensitivity", "focusmode", "metermode", "antibanding", "imagestabilisation", "newexposure", "newbrightness", "contrast", "saturation", "sharpness", "shuttersound", "flashmode", "shootingmode", "viewfindermode" };
			for (String valueName: stringValues) try { PreferenceStore.setValue(valueName, intent.getStringExtra(valueName)); } catch (Exception e) {}
			
			String[] flagValues = new String[] { "tapshutter", "noprompt", "saveoriginals", "videocamerabutton", "detectorientation", "keepscreenon", "nokeepunlocked" };
			for (String flagName: flagValues) try { PreferenceStore.putFlag(flagName, intent.getBooleanExtra(flagName, false)); } catch (Exception e) {}
		}
    	else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
    		fromImageCapture = true;
    	}
        else if (Intent.ACTION_SEND.equals(intent.getAction())) {
        	try {
    			Uri selectedFile = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
    			String time = "", angle = "", latitude = "", longitude = "", filename = "";
    			if ("file".equals(selectedFile.getScheme())) filename = selectedFile.getPath();
    			else {
    				Cursor c = getContentResolver().query(selectedFile, new String[] { ImageColumns.DATA, ImageColumns.DATE_TAKEN, ImageColumns.ORIENTATION, ImageColumns.LATITUDE, ImageColumns.LONGITUDE }, null, null, null);
    				c.moveToFirst();
    				filename = c.getString(0); time = c.getString(1); angle = c.getString(2); latitude = c.getString(3); longitude = c.getString(4);
    				c.close();
    			}
    			importImage(new File(filename), time, angle, latitude, longitude);
    			importing = true;
        	}
        	catch (Throwable th) {}
        }
        
        // Folder aliases stored as the preference are turned into absolute paths. external picks
        // the first SD card folder that exists and falls back to /sdcard/Vignette.
        String folder = PreferenceStore.getString("jpegfolder", "/sdcard/Vignette");
        if ("vignette".equals(folder)) PreferenceStore.setValue("jpegfolder", "/sdcard/Vignette");
        else if ("default".equals(folder)) PreferenceStore.setValue("jpegfolder", "/sdcard/DCIM/Camera");
        else if ("internal".equals(folder)) PreferenceStore.setValue("jpegfolder", "/emmc/Vignette");
        else if ("external".equals(folder)) {
			if (new File("/sdcard/external_sd").isDirectory()) PreferenceStore.setValue("jpegfolder", "/sdcard/external_sd/Vignette");
			else if (new File("/sdcard/sd").isDirectory()) PreferenceStore.setValue("jpegfolder", "/sdcard/sd/Vignette");
			else PreferenceStore.setValue("jpegfolder", "/sdcard/Vignette");
        }
        else if ("DCIM/100ANDRO".equals(folder)) PreferenceStore.setValue("jpegfolder", "/sdcard/DCIM/100ANDRO");
        else if ("DCIM/100MEDIA".equals(folder)) PreferenceStore.setValue("jpegfolder", "/sdcard/DCIM/100MEDIA");
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Losing GPS availability drops the fix even when it came from the network provider.
		if ("gps".equals(provider) && status != LocationProvider.AVAILABLE) {
			location = null;
			viewfinder.setLocation(location);
		}
	}
	
	@Override
    protected void onStop() {
    	// Always stops capture, even when a held wake lock let onPause skip it, and then restores
    	// the keyguard.
    	stopCapture();
    	super.onStop();
    	restoreKeyguard();
    }
	
	@Override
	public void openOptionsMenu() {
		// The custom menu panel is used only on the viewfinder held upright with no keyboard,
		// where each call toggles it; otherwise the system menu opens.
		if (currentView == homeView && portrait && !keyboardOpen) {
			if (optionsMenuOpen) closeOptionsMenu();
			else {
				optionsMenu.setVisibility(View.VISIBLE);
				optionsMenuOpen = true;
			}
		}
		else super.openOptionsMenu();
	}

}

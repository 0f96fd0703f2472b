/*
 * Lays out the camera preview and passes focus, capture and restart requests to one static
 * controller that all instances share. Device flags are fixed from Build values when an instance
 * is made, and they pick the layout and capture paths. When flashModesAssumed is set, focus and
 * capture go through runWithFlash. In auto mode with no light sample, that method parks the action
 * in pendingAction and asks the controller for an exposure sample; runPendingAction later runs it.
 * The static helpers use reflection to match camera parameters with PreferenceStore, storing
 * supported values under key plus "values" or a range under key plus "max".
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.view.ViewGroup;

import java.util.List;

public abstract class CameraPreviewBase extends ViewGroup
{
    /**
     * Set by the constructor and used by resetPreview and clearPreview to post work to the UI
     * thread, so these must not be called before the first preview is built.
     */
    static Vignette activity = null;
    /**
     * Null means no camera view is attached, and each request method checks for it first;
     * PreviewResetTask replaces it.
     */
    static CameraPreview controller = null;
    
    String currentSceneMode = "auto";
    /**
     * Read by applyValuesSetting as the fallback value; if it is null or lacks the parameter, the
     * fallback is empty.
     */
    Camera.Parameters defaultParameters = null;
    
    boolean usingFrontCamera = false;    
    int retryCount = 0;
    
    /**
     * A value of -1 means the light has not been sampled; under auto flash, values below 100
     * switch the flashlight on.
     */
    int lightLevel = -1;
    boolean flashModesAssumed = false;
    boolean legacyDevice = "heroc".equals(Build.BOARD) || "hero".equals(Build.BOARD) || "desirec".equals(Build.BOARD);
    boolean supportsXxl = Build.MODEL.contains("GW620") || Build.MODEL.contains("KH5200");
    boolean assumeExtraModes = "SGH-T939".equals(Build.BOARD);
    boolean isSonyEricssonDevice = Build.DEVICE.contains("SonyEricsson") || "es209ra".equals(Build.BOARD) || "delta".equals(Build.BOARD);
    boolean htcFrontCamera = Build.MODEL.equals("PC36100");
    /**
     * The private flags below feed only the 4:3 branch of onLayout.
     */
    private boolean isPG06100Model = Build.MODEL.equals("PG06100");
    private boolean isGlacierBoard = "glacier".equals(Build.BOARD); 
    boolean isSamsungGalaxy = Build.MODEL.equals("GT-I9000") || Build.MODEL.equals("GT-I9000M") || Build.MODEL.equals("GT-P1000") || Build.MODEL.startsWith("SHW-M1") || Build.MODEL.equals("SPH-D700");
    boolean rotationByParameter = Build.MODEL.equals("SPH-D700");
    boolean skipDisplayOrientation = Build.MODEL.equals("GT-P1000");
    private boolean isVisionBoard = "vision".equals(Build.BOARD); 
    private boolean isAceBoard = "ace".equals(Build.BOARD);
    private boolean isLU2300Board = "LU2300".equals(Build.BOARD);
    private boolean isDroidXBoard = "DROIDX".equals(Build.BOARD);
    boolean presetCapabilities = "jordan".equals(Build.BOARD);
    
    
    /**
     * Holds at most one parked action, so a second call made before the sample arrives replaces
     * the first.
     */
    Runnable pendingAction = null;
    
	CameraPreviewBase(Vignette parent)
	{		
		super(parent);
						
		activity = parent;
		// Each new preview starts from the primary camera's stored JPEG size, or "XL" if none is
		// stored.
		PreferenceStore.setValue("jpegsize", PreferenceStore.getString("primarycamjpegsize", "XL"));
	}
	
	//Selects the stored value if the camera lists it as supported, and stores the supported values
	static void applyListSetting(Camera.Parameters params, String key, String listGetter, String setter)
	{
		try
		{
			// Reflection lets getters missing at runtime throw, and the empty catch then leaves
			// the preferences unchanged.
			List values = (List) params.getClass().getMethod(listGetter).invoke(params);
			// A null list or a single value gives no choice, so both preferences are removed.
			if (values != null && values.size() >= 2)
			{
				// For example, with values [auto, night] and "night" stored, the setter gets
				// "night" and "auto,night" is stored as the value list.
				String current = PreferenceStore.getString(key, "").replace(",", "");
				for (int i = 0; i < values.size(); i++)
				{
					if (values.get(i) != null && ((String) values.get(i)).equals(current))
					{
						params.getClass().getMethod(setter, String.class).invoke(params, values.get(i));
						break;
					}
				}
				
				String joined = (String) values.get(0);
				for (int i = 1; i < values.size(); i++)
					joined = joined + "," + (String) values.get(i);
				PreferenceStore.setValue(key + "values", joined);
				return;
			}
			
			PreferenceStore.remove(key);
			PreferenceStore.remove(key + "values");
		}
		catch (Exception ex) { }
	}
	
	//Stores the range of an integer setting and applies the stored value, or the middle of the range if none is stored
	static void applyRangeSetting(Camera.Parameters params, String key, String minGetter, String maxGetter, String setter)
	{
		try
		{
			// The stored value is an offset from min: with min -2 and max 2 the range is 4;
			// nothing stored gives 4/2 - 2 = 0, and a stored 3 gives 1.
			int min = (Integer) params.getClass().getMethod(minGetter).invoke(params);
			int range = ((Integer) params.getClass().getMethod(maxGetter).invoke(params)) - min;
			// A zero range means the setting can't be adjusted, so the setter is never called.
			if (range == 0)
				PreferenceStore.remove(key + "max");
			else
			{
				PreferenceStore.setValue(key + "max", Integer.toString(range));
				// A stored value that is not a number throws here and is logged by the catch.
				int stored = Integer.parseInt(PreferenceStore.getString(key, "-1"));
				int value = (stored == -1 ? range / 2 : stored) + min;
				uk.co.tordetra.VIE.VieLog.writeLog("Calling " + setter + "(" + value + ")");
				params.getClass().getMethod(setter, int.class).invoke(params, value);
			}
		}
		catch (Exception ex)
		{
			uk.co.tordetra.VIE.VieLog.writeLog("Error: " + ex.toString());
		}
	}
	
	private void runWithFlash(Runnable action)
	{
		// With no controller the action is dropped, not queued.
		if (controller != null)
		{
			String flashMode = PreferenceStore.getString("flashmode", "auto");
			
			// Parks the action until the exposure sample arrives, and runPendingAction then runs
			// it.
			if ("auto".equals(flashMode) && lightLevel == -1)
			{
				pendingAction = action;
				controller.requestExposureSample();
			}
			else
			{
				if ("on".equals(flashMode) || ("auto".equals(flashMode) && lightLevel < 100))
				{
					setFlashlight(true);
					// Waits 250 ms on the calling thread after the flashlight is switched on,
					// before the action runs.
					try { Thread.sleep(250); } catch (Exception ex) { }			
				}
				
				action.run();
			}
		}
	}
	
	//Applies a comma separated list of supported values, falling back to the camera's original value
	static void applyValuesSetting(CameraPreviewBase preview, Camera.Parameters params, String key, String paramName, String supported)
	{
		// A null or empty list leaves both the parameters and the preferences untouched.
		if (supported != null && !"".equals(supported))
		{
			String values = supported.replace(" ", "");
			String original = "";
			try { original = preview.defaultParameters.get(paramName).replace(" ", ""); } catch (Exception ex) { }
			PreferenceStore.setValue(key + "values", values);
			String current = PreferenceStore.getString(key, "").replace(",", "");
			// Wrapping in commas matches whole entries only: for "auto,50hz,60hz" and a stored
			// "60hz", ",60hz," is found.
			if (("," + values + ",").contains("," + current + ","))
				params.set(paramName, current);
			else if ("".equals(original))
				PreferenceStore.remove(key);
			else
			{
				// The original value is stored even when it is not listed, but it is applied only
				// when it is listed.
				if (("," + values + ",").contains("," + original + ","))
					params.set(paramName, original);
				PreferenceStore.setValue(key, original);
			}
		}
	}
	
	static void invokeWithFlash(CameraPreviewBase preview, Runnable action)
	{
		preview.runWithFlash(action);
	}
	
	static void setFlashlight(boolean state)
	{
		try
		{
			// Uses the hidden platform hardware service; any Throwable is swallowed, so the call
			// does nothing where that service is missing.
			Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "hardware");
			Object service = Class.forName("android.os.IHardwareService$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
			service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, state);
		}
		catch (Throwable t) { }
	}
	
	//Returns true if a camera parameters object has the given getter method and a setter method taking a String
	static boolean supportsMethodPair(Camera.Parameters params, String getter, String setter)
	{
		try { params.getClass().getMethod(getter); params.getClass().getMethod(setter, String.class); return true; } catch (Exception ex) { return false; }
	}
	
	/**
	 * Checks the same three methods that applyRangeSetting calls.
	 */
	static boolean supportsMethodTriple(Camera.Parameters params, String minGetter, String maxGetter, String setter)
	{
		try { params.getClass().getMethod(minGetter); params.getClass().getMethod(maxGetter); params.getClass().getMethod(setter, int.class); return true; } catch (Exception ex) { return false; }									
	}	
	
	static void flashlightOff()
	{
		setFlashlight(false);
	}

	//Forgets the shared controller, whose views are being removed
	static void clearState()
	{
		controller = null;
	}
	
	//Runs the action parked while the exposure was sampled, if there is one
	final void runPendingAction(Runnable action)
	{
		// Cleared before running, so runWithFlash can park the same action again if the light is
		// still unsampled.
		pendingAction = null;
		if (action != null)
			invokeWithFlash(this, action);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		// The view counts as portrait when it is taller than it is wide.
		boolean portrait = b - t > r - l;
		
		int screenW = Vignette.screenWidth, screenH = Vignette.screenHeight;
		int previewW, previewH;
					
		//If using the Samsung Galaxy secondary camera then use a 4:3 preview at full height
		if (PreferenceStore.getString("camera", "primary").startsWith("secondary") && isSamsungGalaxy) 
		{
			// For a screen height of 480, the preview is 360 wide.
			previewW = (int)(screenH * 0.75);
			previewH = screenH; 
		}		
		else if (portrait || PreferenceStore.getFlag("fullviewfinder"))	
		{
			// For a screen height of 480, the preview is 640 wide, which is a 4:3 frame.
			previewW = (int)(screenH / 0.75);
			previewH = screenH;	
		}
		else if (isSonyEricssonDevice || isVisionBoard || isAceBoard || isGlacierBoard || isLU2300Board || isDroidXBoard || isPG06100Model)	//For these devices use a 4:3 aspect ratio
		{
			previewW = screenW;
			// For a screen width of 800, the preview is 600 high.
			previewH = (int)(screenW * 0.75);
		}
		else																//Otherwise use the whole screen
		{
			previewW = screenW;
			previewH = screenH; 
		}
		
		Vignette.setPreviewSize(previewW, previewH);
		
		//Centre the preview on the screen
		t = (screenH - previewH) / 2;
		b = (screenH + previewH) / 2;
		// For an 800x480 screen and a 640x480 preview, the result is l=80, r=720, t=0, b=480.
		l = (screenW - previewW) / 2;
		r = (screenW + previewW) / 2;		

        // In portrait the horizontal and vertical bounds are swapped for each child.
        for(int i = 0 ; i < getChildCount() ; i ++)
            if (!portrait)
            	getChildAt(i).layout(l, t, r, b);
            else
                getChildAt(i).layout(t, l, b, r);
	}
	
	/**
	 * These are hooks for subclasses to show preview, focus and capture state.
	 */
	abstract void showPreviewStarted();
	abstract void showPreviewStopped();
    abstract void showFocusing();	
    
    abstract void showFocusResult(boolean focused);
    abstract void showTakingPicture();

	abstract void signalShutter();
    
	abstract void onJpegData(byte[] jpegData);
	
	public final void requestRelayout() { requestLayout(); }
	
	/**
	 * Posts the reset to the UI thread, where PreviewResetTask swaps in a new controller view.
	 */
	public final synchronized void resetPreview()
	{
		activity.runOnUiThread(new PreviewResetTask(this));
	}
	
	public final synchronized void clearPreview()
	{
		activity.runOnUiThread(new ClearViewsTask(this));
	}
	
	public final synchronized void restartCamera()
	{
		if (controller != null)
			controller.requestRestart();
	}
	
	public final synchronized void autoFocus()
	{
		if (controller != null)
		{
			// Resetting lightLevel makes each focus take a new light sample before the flash is
			// decided.
			if (flashModesAssumed)
			{
				lightLevel = -1;
				runWithFlash(new AutoFocusRequestTask());
			}
			else
				controller.requestAutoFocus();
		}
	}
	
	public final synchronized void cancelFocus()
	{
		// The flashlight is switched off even when no controller exists.
		setFlashlight(false);
		if (controller != null)
			controller.requestCancelFocus();
	}
	
	public final synchronized void takePicture()
	{
		if (controller != null)
		{
			if (flashModesAssumed)
				runWithFlash(new PictureRequestTask());
			else if (usingFrontCamera && isSamsungGalaxy)
				controller.requestFrame();
			else
				controller.requestPicture();
		}
	}
}

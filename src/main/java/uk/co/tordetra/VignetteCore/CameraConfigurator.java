/*
 * Opens or reuses an android.hardware.Camera so that it matches the "camera" preference, then
 * reads the parameters the device reports to choose scene mode, preview and picture sizes,
 * rotation and a series of image settings. Each feature is found either through an API method pair
 * checked by owner.owner or by searching the flattened parameter string for a vendor key. The
 * chosen values go to the camera, and the options found go into PreferenceStore as "...values" or
 * "...max" entries. The other overrides forward preview and capture callbacks to owner.owner,
 * which holds the shared state these methods read and change, such as usingFrontCamera, retryCount
 * and lightLevel.
 */
package uk.co.tordetra.VignetteCore;

import android.hardware.Camera;

import uk.co.tordetra.VIE.VieLog;

/**
 * Concrete CameraPreview whose callbacks all act on owner.owner, the object reached through the
 * PreviewResetTask passed in; nothing else is stored here.
 */
final class CameraConfigurator extends CameraPreview
{

	/**
	 * The activity goes to CameraPreview, while owner is kept for reaching owner.owner, where
	 * configureCamera and the callbacks read and write their state.
	 */
	CameraConfigurator(PreviewResetTask owner, Vignette activity)
	{
		super(activity);
		this.owner = owner;
	}

	private PreviewResetTask owner;

	/**
	 * Perform all the initialisation that depends on the nature of the camera.
	 * 
	 * @param theCamera
	 *            the camera to be configured
	 * @return the camera to use.
	 */
	@Override
	final Camera configureCamera(Camera theCamera)
	{
		// The camera passed in may be null, or may be released below when the front or back choice
		// has changed; in either case a new camera is opened further down.
		Camera camera = theCamera;
		boolean useFrontCamera = false;
		// offer the camera choice only on devices with a front camera
		if (!owner.owner.htcFrontCamera && !owner.owner.isSamsungGalaxy)
			PreferenceStore.remove("cameravalues");
		else
		{
			// When either front-camera flag is set, both choices are listed under "cameravalues",
			// and the "secondary" prefix of the stored "camera" preference requests the front
			// camera.
			PreferenceStore.setValue("cameravalues", "primary,secondary");
			useFrontCamera = PreferenceStore.getString("camera", "primary").startsWith(
					"secondary");
		}
		// If we have changed alternative camera, then we must
		// discard the camera and open it again
		if (owner.owner.usingFrontCamera != useFrontCamera)
		{
			// When switching back from the front camera, the primary camera's JPEG size saved
			// under "primarycamjpegsize" later in this method is restored before the front camera
			// is dropped.
			if (owner.owner.usingFrontCamera)
				PreferenceStore.setValue("jpegsize", PreferenceStore.getString(
						"primarycamjpegsize", "XL"));
			owner.owner.usingFrontCamera = useFrontCamera;
			try
			{
				// Any failure to release is ignored, since the old camera is discarded in either
				// case.
				theCamera.release();
			}
			catch (Exception e)
			{
			}
			camera = null;
		}
		if (camera == null)
		{
			if (useFrontCamera && owner.owner.htcFrontCamera)
			{
				try
				{
					// The class is looked up by name and its getCamera method is called with no
					// receiver and no arguments, that is, as a static method. Any failure clears
					// the front choice, so the block below falls back to Camera.open().
					camera = (Camera) Class.forName("android.hardware.HtcFrontFacingCamera")
							.getMethod("getCamera", (Class<?>[]) null)
							.invoke((Object[]) null);
					owner.owner.usingFrontCamera = true;
					owner.owner.defaultParameters = camera
							.getParameters();
					PreferenceStore.setValue("defaultparameters",
							owner.owner.defaultParameters
									.flatten());
				}
				catch (Exception ex)
				{
					PreferenceStore.remove("cameravalues");
					owner.owner.usingFrontCamera = false;
					useFrontCamera = false;
				}
			}
			if (camera == null)
			{
				try
				{
					// Camera.open() opens the default camera. If it throws, the error is logged
					// and the method ends by returning null, with none of the configuration below
					// applied.
					camera = Camera.open();
					owner.owner.defaultParameters = camera
							.getParameters();
					PreferenceStore.setValue("defaultparameters",
							owner.owner.defaultParameters
									.flatten());
				}
				catch (Exception ex)
				{
					VieLog.writeLog("Error when opening camera: " + ex.toString());
					camera = null;
				}
			}
		}
		if (camera != null)
		{
			Camera.Parameters parameters = camera.getParameters();
			// flatten() gives "key=value;key=value...". The leading ";" puts a separator before
			// every key, so tests such as contains(";scene-values=") match only a whole key name
			// and never the tail of a longer one.
			String flatParameters = ";" + parameters.flatten();
			if (owner.owner.isSamsungGalaxy)
			{
				PreferenceStore.setValue("cameravalues", "primary,secondary");
				// On this device family the front camera is chosen through the "camera-id"
				// parameter, where "2" means front. If front was requested and not yet active, the
				// id is set and the parameters and flattened string are read again, so every later
				// key test sees the front camera's keys.
				owner.owner.usingFrontCamera =
						("2".equals(parameters.get("camera-id")));
				if (useFrontCamera && !owner.owner.usingFrontCamera)
				{
					// set the camera ID to front camera and redo parameters
					owner.owner.usingFrontCamera =
							true;
					parameters.set("camera-id", "2");
					camera.setParameters(parameters);
					parameters = camera.getParameters();
					flatParameters = ";" + parameters.flatten();
				}
			}
			// The front camera is offered no scene modes. Otherwise the API method pair is tried
			// first, then three vendor keys in turn, and the first match supplies the list of
			// choices.
			if (owner.owner.usingFrontCamera)
				PreferenceStore.remove("scenemodevalues");
			else
				if (owner.owner.supportsMethodPair(parameters, "getSupportedSceneModes",
						"setSceneMode"))
					owner.owner.applyListSetting(parameters,
							"scenemode", "getSupportedSceneModes", "setSceneMode");
				else
					if (flatParameters.contains(";scene-mode-values="))
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "scenemode", "scene-mode",
								parameters.get("scene-mode-values"));
					else
						if (flatParameters.contains(";scene-values="))
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "scenemode",
									"scene", parameters.get("scene-values"));
						else
							if (flatParameters.contains(";scenes-values="))
								CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "scenemode",
										"scene",
										parameters.get("scenes-values"));
							else
							{
								PreferenceStore.remove("scenemodevalues");
								PreferenceStore.remove("scenemode");
							}
			// See if we need to reset the scene mode
			if (!PreferenceStore.getString("scenemode", "auto").equals(
					owner.owner.currentSceneMode))
			{
				// Only when the stored scene mode differs from the last one applied are the
				// parameters pushed at once and read back. Later steps therefore start from the
				// values the camera reports with that scene active. A failed push is ignored, and
				// the parameters are read back anyway.
				owner.owner.currentSceneMode =
						PreferenceStore.getString("scenemode", "auto");
				try
				{
					camera.setParameters(parameters);
				}
				catch (Exception ex)
				{
				}
				parameters = camera.getParameters();
				flatParameters = ";" + parameters.flatten();
			}
			String pictureSizes = null;
			// Picture sizes are fixed lists for the front cameras, the legacyDevice flag and
			// presetCapabilities. Otherwise they come from "picture-size-values", where a "5MP"
			// entry is replaced by a fixed list and a "VGA" entry drops to the default list below.
			if (owner.owner.usingFrontCamera && owner.owner.isSamsungGalaxy)
				pictureSizes = "640x480";
			else
				if (owner.owner.usingFrontCamera && owner.owner.htcFrontCamera)
					pictureSizes = "1280x960,640x480";
				else
					if (owner.owner.legacyDevice)
						pictureSizes = "2560x1920,2048x1536,1600x1200,1024x768";
					else
						if (owner.owner.presetCapabilities)
							pictureSizes = "1280x960,1600x1200,2048x1536,2592x1456,2592x1936";
						else
							if (flatParameters.contains(";picture-size-values="))
							{
								pictureSizes = parameters.get("picture-size-values");
								if (pictureSizes.contains("5MP"))
									pictureSizes = "2560x1920,2048x1536,1600x1200,1024x768,640x480";
								else
									if (pictureSizes.contains("VGA"))
										pictureSizes = null;
							}
			if (pictureSizes == null)
				pictureSizes = "2048x1536,1600x1200,1024x768,640x480";
			// Set preview size
			int targetPreviewWidth = Vignette.previewWidth;
			int targetPreviewHeight = Vignette.previewHeight;
			String validPreviewSizes = null;
			if (owner.owner.usingFrontCamera && owner.owner.isSamsungGalaxy)
				validPreviewSizes = "640x640";
			else
				if (owner.owner.usingFrontCamera && owner.owner.htcFrontCamera)
					validPreviewSizes = "480x320";
				else
					validPreviewSizes = parameters.get("preview-size-values");
			if (validPreviewSizes == null) // fall back to the singular key
				validPreviewSizes = parameters.get("preview-size-value");
			int bestDelta = Integer.MAX_VALUE;
			// default to the target size forced to a multiple of 8
			int previewWidth = targetPreviewWidth >> 3 << 3;
			int previewHeight = targetPreviewHeight >> 3 << 3;
			if (validPreviewSizes == null)
				validPreviewSizes = "";
			// Each "WxH" entry is scored against the target size. An entry with no 'x' or with
			// non-numeric parts is skipped. If nothing parses, the default stays at the target
			// rounded down to a multiple of 8. For example, a target width of 854 gives 848.
			for (String size : validPreviewSizes.split(","))
			{
				size = size.trim();
				int xPos = size.indexOf('x');
				if (xPos < 0)
					continue;
				try
				{
					int width = Integer.parseInt(size.substring(0, xPos));
					int height = Integer.parseInt(size.substring(xPos + 1));

					int deltah = Math.abs(width - targetPreviewWidth);
					int deltav =
							Math.abs((width * targetPreviewHeight / targetPreviewWidth)
									- height);
					// The score adds the width gap to twice the gap between the height and the
					// height the target aspect ratio would give. For example, with a target of
					// 480x320, "640x480" scores 160 + 2*|426-480| = 268 and "480x320" scores 0,
					// which ends the search at once. On equal scores the earlier entry wins.
					int delta = deltah + (deltav << 1);
					if (delta == 0)
					{ // perfect match
						previewWidth = width;
						previewHeight = height;
						break;
					}
					if (delta < bestDelta)
					{
						bestDelta = delta;
						previewWidth = width;
						previewHeight = height;
					}
				}
				catch (NumberFormatException e)
				{
				}

			}
			parameters.setPreviewSize(previewWidth, previewHeight);
			// The chosen preview size and the viewfinder target size are both recorded for other
			// code to read.
			PreferenceStore.setValue("previewsize", previewWidth + "x" + previewHeight);
			PreferenceStore.setValue("viewfindersize", Vignette.previewWidth + "x"
					+ Vignette.previewHeight);

			// "S" is always offered. The larger labels are added only when matching resolutions
			// appear in pictureSizes. For the default list "2048x1536,1600x1200,1024x768,640x480"
			// this gives "S,M,L,XL", and "largesize" is set to "1.9", unless supportsXxl or
			// assumeExtraModes adds XXL.
			String jpegSizes = "S";
			if (pictureSizes.contains("1024x768") || pictureSizes.contains("2048x1536"))
				jpegSizes += ",M";
			if (pictureSizes.contains("1632x1224") || pictureSizes.contains("1600x1200")
					|| pictureSizes.contains("1280x960"))
			{
				jpegSizes += ",L";
				// The "largesize" value depends on the largest of the three L resolutions present,
				// checked in the order 1632x1224, 1600x1200, 1280x960.
				if (pictureSizes.contains("1632x1224"))
				{
					PreferenceStore.setValue("largesize", "2.0");
				}
				else
					if (pictureSizes.contains("1600x1200"))
					{
						PreferenceStore.setValue("largesize", "1.9");
					}
					else
					{
						PreferenceStore.setValue("largesize", "1.3");
					}
			}
			if (pictureSizes.contains("2048x1536"))
				jpegSizes += ",XL";
			if (owner.owner.supportsXxl || owner.owner.assumeExtraModes
					|| pictureSizes.contains("2592x1952")
					|| pictureSizes.contains("2592x1944")
					|| pictureSizes.contains("2592x1936")
					|| pictureSizes.contains("2560x1920"))
				jpegSizes += ",XXL";
			if (pictureSizes.contains("3264x2448"))
				jpegSizes += ",XXXL";
			PreferenceStore.setValue("jpegsizevalues", jpegSizes);
			String jpegSize = PreferenceStore.getString("jpegsize", "XL");
			if (Runtime.getRuntime().maxMemory() < 20971520 && "XXXL".equals(jpegSize)) // reduce if memory is less than 20 Mb
			{
				jpegSize = "XXL"; // reduce 
				PreferenceStore.setValue("jpegsize", "XXL"); // and remember for
																// devices with
																// low memory
			}
			// Commas are wrapped around both strings so that "XL" is not found inside "XXL". Each
			// pass lowers the stored size by one step (XXXL, XXL, XL, L, M, S) and saves it, until
			// the size is listed. Because "S" is always listed, a known size stops there at the
			// latest.
			while (!("," + jpegSizes + ",").contains("," + jpegSize + ","))
			{
				// reduce to something that's available
				jpegSize =
						"XXXL".equals(jpegSize) ? "XXL" : "XXL".equals(jpegSize)
								? "XL"
								: "XL".equals(jpegSize)
										? "L"
										: "L".equals(jpegSize)
												? "M"
												: "M".equals(jpegSize) ? "S" : jpegSize;
				PreferenceStore.setValue("jpegsize", jpegSize);
			}
			// remember value for primary camera in case we switch to
			// front camera
			if (!owner.owner.usingFrontCamera)
				PreferenceStore.setValue("primarycamjpegsize", jpegSize);
			"S".equals(jpegSize);
			// The picture size depends only on pictureSizes, not on the jpegsize chosen above. If
			// 640x480 is listed, it is used. Otherwise the first listed size in the fixed order
			// below is used. For example, the legacyDevice list has no 1280x960, so it gets
			// 2560x1920.
			if (!pictureSizes.contains("640x480"))
			{
				if (pictureSizes.contains("1280x960"))
					parameters.setPictureSize(1280, 960);
				else
					if (pictureSizes.contains("2560x1920"))
						parameters.setPictureSize(2560, 1920);
					else
						if (pictureSizes.contains("2592x1936"))
							parameters.setPictureSize(2592, 1936);
						else
							if (pictureSizes.contains("2592x1944"))
								parameters.setPictureSize(2592, 1944);
						else
							if (pictureSizes.contains("2592x1952"))
								parameters.setPictureSize(2592, 1952);
							else
								if (pictureSizes.contains("512x384"))
									parameters.setPictureSize(512, 384);
								else
									if (pictureSizes.contains("1024x768"))
										parameters.setPictureSize(1024, 768);
									else
										if (pictureSizes.contains("2048x1536"))
											parameters.setPictureSize(2048, 1536);
										else
											parameters.setPictureSize(640, 480);
			}
			else
				parameters.setPictureSize(640, 480);
			// Set image rotation
			if (owner.owner.usingFrontCamera)
			{
				// The front camera's pictures are rotated by 270 and the back camera's by 0.
				// setRotation is called through reflection so that a missing method falls back to
				// the raw "rotation" key. That key is set only when the camera already reports it.
				// For htcFrontCamera or rotationByParameter, only the raw key is tried.
				if (owner.owner.htcFrontCamera || owner.owner.rotationByParameter)
				{
					if (flatParameters.contains(";rotation="))
					{
						parameters.set("rotation", 270);
					}
				}
				else
				{
					try
					{
						parameters.getClass()
								.getMethod("setRotation", new Class[] { int.class })
								.invoke(parameters, Integer.valueOf(270));
					}
					catch (Exception ex)
					{
						if (flatParameters.contains(";rotation="))
						{
							parameters.set("rotation", 270);
						}
					}
				}
			}
			else
			{
				try
				{
					parameters.getClass()
							.getMethod("setRotation", new Class[] { int.class })
							.invoke(parameters, Integer.valueOf(0));
				}
				catch (Exception ex)
				{
					if (flatParameters.contains(";rotation="))
					{
						parameters.set("rotation", 0);
					}
				}
			}
			if (owner.owner.usingFrontCamera && owner.owner.isSamsungGalaxy
					&& !owner.owner.rotationByParameter && !owner.owner.skipDisplayOrientation)
			{
				try
				{
					// On success the "rotatedpreview" flag records that the preview itself is
					// turned by 270; on failure the flag is cleared, so it always matches the last
					// attempt.
					camera.getClass()
							.getMethod("setDisplayOrientation", new Class[] { int.class })
							.invoke(camera, Integer.valueOf(270));
					PreferenceStore.setFlag("rotatedpreview");
				}
				catch (Exception ex)
				{
					PreferenceStore.remove("rotatedpreview");
				}
			}
			// See if it has white balance
			if (!(owner.owner.usingFrontCamera))
				if (owner.owner.supportsMethodPair(parameters, "getSupportedWhiteBalance",
						"setWhiteBalance"))
					owner.owner.applyListSetting(parameters, "whitebalance",
							"getSupportedWhiteBalance", "setWhiteBalance");
				else
					if (flatParameters.contains(";whitebalance-values="))
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "whitebalance",
								"whitebalance", parameters.get("whitebalance-values"));
					else
						if (owner.owner.assumeExtraModes)
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "whitebalance",
									"whitebalance",
									"auto,incandescent,sunny,fluorescent,cloudy");
						else
							PreferenceStore.remove("whitebalancevalues");
			else
				PreferenceStore.remove("whitebalancevalues");
			// See if it has ISO
			if (!(owner.owner.usingFrontCamera))
				if (flatParameters.contains(";picture-iso-values="))
					CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "sensitivity",
							"picture-iso", parameters.get("picture-iso-values"));
				else
					if (flatParameters.contains(";mot-picture-iso-values="))
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "sensitivity",
								"mot-picture-iso",
								parameters.get("mot-picture-iso-values"));
					else
						if (flatParameters.contains(";iso-values="))
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "sensitivity",
									"iso", parameters.get("iso-values"));
						else
							PreferenceStore.remove("sensitivityvalues");
			else
				PreferenceStore.remove("sensitivityvalues");
			// See if it has autofocus
			if (!(owner.owner.usingFrontCamera))
				if (owner.owner.supportsMethodPair(parameters, "getSupportedFocusModes",
						"setFocusMode"))
					owner.owner.applyListSetting(parameters, "focusmode",
							"getSupportedFocusModes", "setFocusMode");
				else
					if (flatParameters.contains(";autofocus-values="))
					{
						String shootingMode = PreferenceStore.getString("shootingmode",
								"normal");
						// A retry after empty picture data (retryCount above zero, see
						// onPictureTaken) or one of three shooting modes turns autofocus off, and
						// only if "off" is in the reported list. In this branch the user's focus
						// choice is not applied, and "focusmodevalues" is left as it was.
						if (owner.owner.retryCount > 0 || "fixed focus".equals(shootingMode)
								|| "blind".equals(shootingMode)
								|| "fast shot".equals(shootingMode))
						{
							// The comma wrapping matches "off" only as a whole list entry.
							if (("," + parameters.get("autofocus-values") + ",")
									.contains(",off,"))
								parameters.set("autofocus", "off");
						}
						else
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "focusmode",
									"autofocus", parameters.get("autofocus-values"));
					}
					else
						if (flatParameters.contains(";focus-mode-values="))
						{
							String shootingMode = PreferenceStore.getString("shootingmode",
									"normal");
							if (owner.owner.retryCount > 0 || "fixed focus".equals(shootingMode)
									|| "blind".equals(shootingMode)
									|| "fast shot".equals(shootingMode))
							{
								if (("," + parameters.get("focus-mode-values") + ",")
										.contains(",off,"))
									parameters.set("focus-mode", "off");
							}
							else
								CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "focusmode",
										"focus-mode", parameters.get("focus-mode-values"));
						}
						else
							PreferenceStore.remove("focusmodevalues");
			else
				PreferenceStore.remove("focusmodevalues");
			// check metering mode
			if (!(owner.owner.usingFrontCamera))
				if (flatParameters.contains(";meter-mode-values="))
					CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "metermode", "meter-mode",
							parameters.get("meter-mode-values"));
				else
					if (flatParameters.contains(";auto-exposure-values="))
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "metermode",
								"auto-exposure", parameters.get("auto-exposure-values"));
					else
						if (flatParameters.contains(";exposure-values="))
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "metermode",
									"exposure", parameters.get("exposure-values"));
						else
							PreferenceStore.remove("metermodevalues");
			else
				PreferenceStore.remove("metermodevalues");
			// see if it has anti-banding
			if (!(owner.owner.usingFrontCamera))
				if (owner.owner.supportsMethodPair(parameters,
						"getSupportedAntibanding", "setAntibanding"))
					owner.owner.applyListSetting(parameters, "antibanding",
							"getSupportedAntibanding", "setAntibanding");
				else
					if (flatParameters.contains(";antibanding-values="))
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "antibanding",
								"antibanding", parameters.get("antibanding-values"));
					else
						PreferenceStore.remove("antibandingvalues");
			else
				PreferenceStore.remove("antibandingvalues");
			// see if it has image stabilisation
			if (!(owner.owner.usingFrontCamera)
					&& flatParameters.contains(";image-stabilization-values="))
				CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "imagestabilisation",
						"image-stabilization",
						parameters.get("image-stabilization-values"));
			else
				PreferenceStore.remove("imagestabilisationvalues");
			// Set brightness if brightness is supported
			if (!(owner.owner.usingFrontCamera))
			{
				// For a numeric range, "newbrightnessmax" stores max minus min, and the stored
				// "newbrightness" is an offset from min, where -1 means unset and picks the
				// midpoint. For example, with min -3 and max 3 the range is 6, unset gives 0, and
				// a stored 4 gives 1.
				if (flatParameters.contains(";brightness-min=")
						&& flatParameters.contains(";brightness-max="))
				{
					int brightnessMin =
							Integer.parseInt(parameters.get("brightness-min"));
					int brightnessRange =
							Integer.parseInt(parameters.get("brightness-max"))
									- brightnessMin;
					PreferenceStore.setValue("newbrightnessmax",
							(Integer.valueOf(brightnessRange).toString()));
					int newBrightness =
							Integer.parseInt(PreferenceStore.getString("newbrightness",
									"-1"));
					parameters.set("brightness", Integer.valueOf((newBrightness == -1)
							? brightnessMin + (brightnessRange / 2) : (newBrightness
									+ brightnessMin)));
				}
				else
					if (flatParameters.contains(";brightness-values="))
					{
						// For a value list, the preference is an index into the list and the max
						// is the last index. With -1 the camera's current brightness is left
						// unchanged.
						String[] values =
								parameters.get("brightness-values").split(",");
						PreferenceStore.setValue("newbrightnessmax",
								(Integer.valueOf(values.length - 1).toString()));
						int newBrightness =
								Integer.parseInt(PreferenceStore.getString("newbrightness",
										"-1"));
						if (newBrightness != -1)
							parameters.set("brightness", values[newBrightness].trim());
					}
					else
					{
						PreferenceStore.remove("newbrightnessmax");
					}
			}
			else
			{
				PreferenceStore.remove("newbrightnessmax");
			}
			// Set exposure compensation if available
			if (owner.owner.usingFrontCamera)
				PreferenceStore.remove("newexposuremax");
			else
				if (flatParameters.contains(";mot-exposure-offset-values="))
				{
					// Exposure is checked in this order: the vendor offset list, the API
					// min/max/set methods through applyRangeSetting, the numeric min/max keys and
					// then the plain offset list. The list and range forms use the same offset and
					// index rules as brightness.
					String[] values =
							parameters.get("mot-exposure-offset-values")
									.split(",");
					PreferenceStore.setValue("newexposuremax",
							(Integer.valueOf(values.length - 1).toString()));
					int newExposure =
							Integer.parseInt(PreferenceStore.getString("newexposure",
									"-1"));
					if (newExposure != -1)
						parameters.set("mot-exposure-offset",
								values[newExposure].trim());
				}
				else
					if (owner.owner.supportsMethodTriple(parameters,
							"getMinExposureCompensation", "getMaxExposureCompensation",
							"setExposureCompensation"))
						owner.owner.applyRangeSetting(
								parameters, "newexposure", "getMinExposureCompensation",
								"getMaxExposureCompensation", "setExposureCompensation");
					else
						if (flatParameters.contains(";min-exposure-compensation=") && flatParameters
								.contains(";max-exposure-compensation="))
						{
							int exposureMin =
									Integer.parseInt(parameters.get("min-exposure-compensation"));
							int exposureRange =
									Integer.parseInt(parameters.get("max-exposure-compensation"))
											- exposureMin;
							PreferenceStore.setValue("newexposuremax",
									(Integer.valueOf(exposureRange).toString()));
							int newExposure =
									Integer.parseInt(PreferenceStore.getString("newexposure",
											"-1"));
							parameters.set("exposure-compensation", Integer.valueOf((newExposure == -1)
									? exposureMin + (exposureRange / 2)
									: (newExposure + exposureMin)));
						}
						else
							if (flatParameters.contains(";exposure-offset-values="))
							{
								String[] values =
										parameters.get("exposure-offset-values")
												.split(",");
								PreferenceStore.setValue("newexposuremax",
										(Integer.valueOf(values.length - 1).toString()));
								int newExposure =
										Integer.parseInt(PreferenceStore.getString("newexposure",
												"-1"));
								if (newExposure != -1)
									parameters.set("exposure-offset",
											values[newExposure].trim());
							}
							else
								PreferenceStore
										.remove("newexposuremax");
			// Set contrast if available
			if (!(owner.owner.usingFrontCamera))
				if (flatParameters.contains(";contrast-min=")
						&& flatParameters.contains(";contrast-max="))
				{
					// Contrast follows the brightness rules. For the numeric range, unset means
					// the midpoint, and both list forms index by the stored "contrast".
					int contrastMin =
							Integer.parseInt(parameters.get("contrast-min"));
					int contrastMax =
							Integer.parseInt(parameters.get("contrast-max"));
					int contrastRange = contrastMax - contrastMin;
					PreferenceStore.setValue("contrastmax",
							(Integer.valueOf(contrastRange).toString()));
					int contrast =
							Integer.parseInt(PreferenceStore.getString("contrast", "-1"));
					parameters.set("contrast", Integer.valueOf((contrast == -1)
							? contrastMin + (contrastMax - contrastMin) / 2
							: (contrast + contrastMin)));
				}
				else
					if (flatParameters.contains(";mot-contrast-values="))
					{
						String[] values =
								parameters.get("mot-contrast-values")
										.split(",");
						PreferenceStore.setValue("contrastmax",
								(Integer.valueOf(values.length - 1).toString()));
						int contrast =
								Integer.parseInt(PreferenceStore.getString("contrast",
										"-1"));
						if (contrast != -1)
							parameters.set("mot-contrast", values[contrast].trim());
					}
					else
						if (flatParameters.contains(";contrast-values="))
						{
							String[] values =
									parameters.get("contrast-values")
											.split(",");
							PreferenceStore.setValue("contrastmax",
									(Integer.valueOf(values.length - 1).toString()));
							int contrast =
									Integer.parseInt(PreferenceStore.getString(
											"contrast", "-1"));
							if (contrast != -1)
								parameters.set("contrast", values[contrast].trim());
						}
						else
							PreferenceStore.remove("contrastmax");
			else
				PreferenceStore.remove("contrastmax");
			// Set saturation if available
			if (!(owner.owner.usingFrontCamera))
				if (flatParameters.contains(";saturation-min=")
						&& flatParameters.contains(";saturation-max="))
				{
					int saturationMin =
							Integer.parseInt(parameters.get("saturation-min"));
					int saturationMax =
							Integer.parseInt(parameters.get("saturation-max"));
					// swap the bounds if they are reported the wrong way round
					if (saturationMin > saturationMax)
					{
						// Swaps the two bounds without a temporary. For example, min 10 and max 0
						// become 10 and 10, then min 0 and max 10.
						saturationMin = saturationMin + saturationMax;
						saturationMax = saturationMin - saturationMax;
						saturationMin = saturationMin - saturationMax;
					}
					int saturationRange = saturationMax - saturationMin;

					PreferenceStore.setValue("saturationmax",
							(Integer.valueOf(saturationRange).toString()));
					int saturation =
							Integer.parseInt(PreferenceStore.getString("saturation",
									"-1"));
					parameters.set("saturation", Integer.valueOf((saturation == -1)
							? saturationMin + (saturationRange / 2)
							: (saturation + saturationMin)));
				}
				else
					if (flatParameters.contains(";saturation-values="))
					{
						String[] values =
								parameters.get("saturation-values")
										.split(",");
						PreferenceStore.setValue("saturationmax",
								(Integer.valueOf(values.length - 1).toString()));
						int saturation =
								Integer.parseInt(PreferenceStore.getString("saturation",
										"-1"));
						if (saturation != -1)
							parameters.set("saturation", values[saturation].trim());
					}
					else
					{
						PreferenceStore.remove("saturationmax");
					}
			else
			{
				PreferenceStore.remove("saturationmax");
			}
			// Set sharpness if available
			if (!(owner.owner.usingFrontCamera))
				if (flatParameters.contains(";sharpness-min=")
						&& flatParameters.contains(";sharpness-max="))
				{
					int sharpnessMin =
							Integer.parseInt(parameters.get("sharpness-min"));
					int sharpnessMax =
							Integer.parseInt(parameters.get("sharpness-max"));
					int sharpnessRange = sharpnessMax - sharpnessMin;
					PreferenceStore.setValue("sharpnessmax",
							(Integer.valueOf(sharpnessRange).toString()));
					int sharpness =
							Integer.parseInt(PreferenceStore.getString("sharpness", "-1"));
					// Unlike brightness, contrast and saturation, an unset sharpness takes the
					// minimum rather than the midpoint.
					parameters.set("sharpness", Integer.valueOf((sharpness == -1) ? sharpnessMin
							: (sharpness + sharpnessMin)));
				}
				else
					if (flatParameters.contains(";sharpness-values="))
					{
						String[] values =
								parameters.get("sharpness-values")
										.split(",");
						PreferenceStore.setValue("sharpnessmax",
								(Integer.valueOf(values.length - 1).toString()));
						int sharpness =
								Integer.parseInt(PreferenceStore.getString("sharpness",
										"-1"));
						if (sharpness != -1)
							parameters.set("sharpness", values[sharpness].trim());
					}
					else
					{
						PreferenceStore.remove("sharpnessmax");
					}
			else
			{
				PreferenceStore.remove("sharpnessmax");
			}
			// Set flash mode
			if (!(owner.owner.usingFrontCamera))
			{
				// With presetCapabilities or isSonyEricssonDevice, "off,auto,on" is only
				// advertised and flashModesAssumed is set, with no flash parameter written here.
				// "ledflash" is tried before "flash-mode" except on a legacyDevice.
				if (owner.owner.presetCapabilities)
				{
					PreferenceStore.setValue("flashmodevalues", "off,auto,on");
					owner.owner.flashModesAssumed = true;
				}
				else


					if (owner.owner.assumeExtraModes)
					{
						CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "flashmode",
								"flash-mode", "off,auto,on");
					}
					else
						if (flatParameters.contains(";ledflash-values=")
								&& !owner.owner.legacyDevice)
							CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "flashmode",
									"ledflash", parameters.get("ledflash-values"));
						else
							if (flatParameters.contains(";flash-mode-values="))
							{
								CameraPreviewBase.applyValuesSetting(owner.owner, parameters, "flashmode",
										"flash-mode", parameters.get("flash-mode-values"));
							}
							else
							{
								String flashmode = PreferenceStore.getString("flashmode", "auto");
								// With no flash list, a "flash-value" key or the legacyDevice flag
								// selects raw numeric flash keys. With "auto-flash" present, off
								// gives 0/0, auto gives 1/1 and on gives 0/1 for auto-flash and
								// flash-value. Without it, flash-value alone is 2, 1 or 0. A
								// stored mode outside off, auto and on writes nothing.
								if (flatParameters.contains(";flash-value=")
										|| owner.owner.legacyDevice)
								{
									PreferenceStore
											.setValue("flashmodevalues", "off,auto,on");
									if (flatParameters.contains(";auto-flash="))
									{
										if ("off".equals(flashmode))
										{
											parameters.set("auto-flash", 0);
											parameters.set("flash-value", 0);
										}
										else
											if ("auto".equals(flashmode))
											{
												parameters.set("auto-flash", 1);
												parameters.set("flash-value", 1);

											}
											else
												if ("on".equals(flashmode))
												{
													parameters.set("auto-flash", 0);
													parameters.set("flash-value", 1);
												}
									}
									else
									{
										if ("off".equals(flashmode))
										{
											parameters.set("flash-value", 2);
										}
										else
											if ("auto".equals(flashmode))
											{
												parameters.set("flash-value", 1);

											}
											else
												if ("on".equals(flashmode))
												{
													parameters.set("flash-value", 0);
												}
									}
								}
								else
									if (owner.owner.isSonyEricssonDevice)
									{
										PreferenceStore.setValue("flashmodevalues",
												"off,auto,on");
										owner.owner.flashModesAssumed = true;

									}
									else
										if (owner.owner.supportsMethodPair(parameters,
												"getSupportedFlashModes", "setFlashMode"))
											owner.owner
													.applyListSetting(parameters,
															"flashmode",
															"getSupportedFlashModes",
															"setFlashMode");
										else
											PreferenceStore
													.remove("flashmodevalues");
							}
			}
			else
				PreferenceStore.remove("flashmodevalues");
			// Set the parameters
			camera.setParameters(parameters);
			// Remember what the current parameters are
			PreferenceStore.setValue("currentparameters", parameters.flatten());
		}
		// Returns the camera actually configured, which may be a different object from the one
		// passed in, or null if opening failed. Callers must use this return value. A failing
		// final setParameters call is not caught here, so it propagates to the caller.
		return camera;
	}

	@Override
	final void onPreviewStarted()
	{
		// A relayout is requested before the started state is shown, because the preview size may
		// have changed in configureCamera.
		owner.owner.requestRelayout();
		owner.owner.showPreviewStarted();
	}

	@Override
	final void onAutoFocusResult(boolean success)
	{
		owner.owner.showFocusResult(success);
	}

	@Override
	final void onPreviewFrame(byte[] frame)
	{
		// obtain average light level from ten samples of the luminance plane
		owner.owner.lightLevel = 0;
		// Samples the first two thirds of the buffer, the luminance part, at one fifteenth steps
		// of that part. For example, a 1500-byte frame gives a bound of 1000 and a step of 100, so
		// bytes 0 to 900 are summed and the total is divided by 10. The pending action then runs
		// with the fresh level.
		for (int i = 0; i < (frame.length << 1) / 3; i += (frame.length << 1) / 30)
		{
			owner.owner.lightLevel += (frame[i] & 0xff);
		}
		owner.owner.lightLevel = owner.owner.lightLevel / 10;
		owner.owner.runPendingAction(owner.owner.pendingAction);
	}

	@Override
	final void onFocusStarted()
	{
		owner.owner.showFocusing();
	}

	@Override
	final void onSampledFrame(byte[] frame)
	{
		// The shutter is signalled first; the sampled frame is then handed to a new
		// PreviewJpegThread, so the encoding does not run on this callback's thread.
		owner.owner.signalShutter();
		(new PreviewJpegThread(this, frame)).start();
	}

	@Override
	final void onFrameStarting()
	{
		owner.owner.showTakingPicture();
	}

	/**
	 * Callback from camera when we have the picture done
	 */
	@Override
	final void onPictureTaken(byte[] data)
	{
		// Setting lightLevel to -1 marks the level as stale until the next onPreviewFrame measures
		// it again.
		owner.owner.flashlightOff();
		owner.owner.lightLevel = -1;
		// On empty data the preview is restarted before anything else. With retryCount below 3
		// the count grows and the picture is retaken; otherwise the count resets
		// and null is passed on.
		if (data == null || data.length == 0)
		{
			VieLog.writeLog("Error when taking picture: no data from camera");
			owner.owner.clearPreview();
			owner.owner.resetPreview();
			// With values 0, 1 and 2 the picture is retaken, so a fourth empty result ends with
			// null. Because retryCount stays above zero during retries, configureCamera turns
			// autofocus off where the camera lists "off".
			if (owner.owner.retryCount < 3)
			{
				owner.owner.retryCount++;
				owner.owner.takePicture();
			}
			else
			{
				owner.owner.retryCount = 0;
				owner.owner.onJpegData(null);
			}
		}
		else
		{
			// done with capture - start the preview
			owner.owner.clearPreview();
			// The preview is reset before the data is handed on, so onJpegData runs with the
			// preview already restarted.
			owner.owner.resetPreview();
			// process the JPEG data here
			owner.owner.retryCount = 0;
			// retryCount goes back to zero on success, so later captures start with a fresh retry
			// count and normal focus handling.
			owner.owner.onJpegData(data);
		}
	}

	@Override
	final void onShutter()
	{
		// Shares the shutter signal with onSampledFrame, so both capture paths give the same
		// feedback.
		owner.owner.signalShutter();
	}

	@Override
	final void onPictureStarting()
	{
		// Shows the same taking-picture state as onFrameStarting, so the sampled-frame and
		// full-picture paths look alike.
		owner.owner.showTakingPicture();
	}

	@Override
	final void onStopPreview()
	{
		// Only updates the displayed state; the camera itself is left to the calling code.
		owner.owner.showPreviewStopped();
	}

}

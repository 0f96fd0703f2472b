/*
 * Renders captured photos with film-style effects and manages the files and background jobs around
 * them. A capture is kept in a per-package folder as a JPEG beside "saved.vie", which holds a
 * Bundle marshalled through a Parcel with filter, frame, zoom, orientation, slot and metadata
 * settings. The many setters each read, change and rewrite that file under the class lock.
 * processBitmap decodes a JPEG through JpegBitmapDecoder and paints every effect onto that one
 * bitmap, and the preview methods wrap it. queueImage and queueImageCopy move a job into
 * /sdcard/VIE under a timestamp name and schedule an alarm broadcast; onStart takes the
 * lowest-named job and starts one ProcessTask per process.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * The static methods work without a running service; only the wake lock, notification and onStart
 * path need an instance.
 */
public class VIE extends Service {
	/**
	 * Created in onCreate, acquired in onStart while jobs are queued, and released in
	 * stopBackgroundWork; failures on either side are swallowed.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set the first time onStart finds a job, so later onStart calls in the same process never
	 * launch a second ProcessTask.
	 */
	private static boolean taskStarted = false;
    public static Service service;
    /**
     * Remembers that resolveFile has created and write-tested the /VIE folder on external storage.
     * It is reset to false when storage is unmounted or the test throws, so the test runs again on
     * the next /sdcard path.
     */
    private static boolean externalDirReady = false;
    /**
     * Built lazily from the "filmgrain" drawable on the first processBitmap call and reused by
     * every later call, for grain, light leaks and scratches.
     */
    private static Shader filmGrainShader = null;
    /**
     * Scratch buffer shared by the halo and high-pass steps: the photo is shrunk to 60 pixels and
     * drawn with a one-pixel margin on every side, hence 62 by 62.
     */
    private static Bitmap blurBitmap = null;

    /**
     * Renders saved.jpg with the settings in saved.vie. A missing file is only logged and gives
     * null, while any other IOException goes through showError, which also deletes the stored
     * capture and opens the error screen.
     */
    public static Bitmap createPreview(Context context, int width, int height) {
        VieLog.writeLog("Creating preview image");
        Bitmap bitmap;
        try {
			bitmap = processBitmap(context, ensureImageFolder(context, false) + "/saved.jpg", ensureImageFolder(context, false) + "/saved.vie", width, height);
	        VieLog.writeLog("Created preview image");
        } catch (FileNotFoundException ex) {
            VieLog.writeLog("Error when creating preview image: " + ex.toString());
            bitmap = null;
        } catch (IOException ex) {
            showError(context, "Error when creating preview image: " + ex.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Like createPreview, but the pixels come from a slot file such as "strip2" or "grid3". The
     * settings still come from the shared saved.vie, so the strip, grid or double number last
     * stored there decides which cell is drawn and how the tint turns.
     */
    public static Bitmap createSlotPreview(Context context, String slot, int width, int height) {
        VieLog.writeLog("Creating preview image for strip/grid/double");
        Bitmap bitmap;
        try {
            bitmap = processBitmap(context, ensureImageFolder(context, false) + "/" + slot + ".jpg", ensureImageFolder(context, false) + "/saved.vie", width, height);
            VieLog.writeLog("Created preview image for strip/grid/double");
        } catch (FileNotFoundException ex) {
            VieLog.writeLog("Error when creating preview image for strip/grid/double: " + ex.toString());
            bitmap = null;
        } catch (IOException ex) {
            showError(context, "Error when creating preview image for strip/grid/double: " + ex.toString());
            bitmap = null;
        }
        return bitmap;
    }

	/**
	 * Reads the settings, works out the decode size and three rectangles (crop is the photo, area
	 * this cell's frame, whole the full strip or grid), decodes, then paints effects onto the same
	 * bitmap in a fixed order. The order is: edge shadow, film response, halo, high-pass,
	 * tilt-shift, vignette, gradient colour step, leak, under/over/mono, grain, negative, frame
	 * skirt, holes, numbers, scratches. Returns null when the decoder does.
	 */
	public static Bitmap processBitmap(Context context, String imageFile, String vieFile, int requestedWidth, int requestedHeight) throws IOException {
        VieLog.writeLog("Processing bitmap");

        // load or make static variables
        if (filmGrainShader == null) filmGrainShader = new BitmapShader(((BitmapDrawable) context.getResources().getDrawable(context.getResources().getIdentifier("filmgrain", "drawable", context.getPackageName()))).getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if (blurBitmap == null) blurBitmap = Bitmap.createBitmap(62, 62, Bitmap.Config.ARGB_8888);
        
        // read VIE data
        Bundle bundle = readBundle(vieFile);

        VieLog.writeLog("Processing bitmap: got VIE data");
        // get additional parameters
        String filter; {
            // Layout of the filter string: element 0 is the colourise amount, 1 to 12 a 3-by-4
            // colour matrix in percent (three rows of red, green, blue weight and offset), 13 a
            // word of flags and 14 a hue angle or "random".
            if (bundle.containsKey("filter")) filter = bundle.getString("filter");
            else filter = "0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0,";
        }
        // Effects run unless the trimmed string ends exactly in the identity matrix with nothing
        // after it, such as "0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0". Flags, an angle or a
        // trailing comma, as in the default above, all leave them switched on.
        boolean filterIncluded = !filter.trim().endsWith("0, 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0");
        double colourise; int[] colourMatrix; String filterFlags; int angleBase; {
            colourMatrix = new int[] { 100, 0, 0, 0, 0, 100, 0, 0, 0, 0, 100, 0 };
            double tempColourise = 0.0;
            // If element 0 is not a number the outer catch skips everything, leaving the identity
            // matrix, no flags and angle 0. Each later element has its own catch, so a bad or
            // missing one keeps only its own default.
            filterFlags = ""; angleBase = 0; try {
                String[] bits = filter.split(",");
                tempColourise = Double.parseDouble(bits[0].trim());
                for (int m = 0; m < 12; m++) { try { colourMatrix[m] = Integer.parseInt(bits[m + 1].trim()); } catch (Exception e) {} }
                try { filterFlags = bits[13].trim(); } catch (Exception e) {}
                try { if ("random".equals(bits[14].trim())) angleBase = -1; else angleBase = Integer.parseInt(bits[14].trim()); } catch (Exception e) {} }
            catch (Exception e) {}
            // The "vignette" flag raises the colourise amount by 0.35, so "0.1, ..., vignette"
            // gives 0.45 and the vignette step runs even when element 0 is 0.
            if (filterFlags.contains("vignette")) colourise = tempColourise + 0.35; else colourise = tempColourise;
            }
        float zoom = bundle.getFloat("zoom", 1f);

        // frame values: photo edges, frame edges, shadow, corner radii and frame flags
        int photoLeft = 100, photoTop = 75, photoRight = 100, photoBottom = 75, frameLeft = 100, frameTop = 75, frameRight = 100, frameBottom = 75;
        int shadow = 0, radiusX = 0, radiusY = 0;
        String frameFlags = "";
        String[] frameBits = (bundle.containsKey("frame") ? bundle.getString("frame") : "100, 75, 100, 75, 100, 75, 100, 75, 0, 0, 0").split(",");
        try {
            photoLeft = Integer.parseInt(frameBits[0].trim()); photoTop = Integer.parseInt(frameBits[1].trim());
            photoRight = Integer.parseInt(frameBits[2].trim()); photoBottom = Integer.parseInt(frameBits[3].trim());
            frameLeft = Integer.parseInt(frameBits[4].trim()); frameTop = Integer.parseInt(frameBits[5].trim());
            frameRight = Integer.parseInt(frameBits[6].trim()); frameBottom = Integer.parseInt(frameBits[7].trim());
            shadow = Integer.parseInt(frameBits[8].trim());
            radiusX = Integer.parseInt(frameBits[9].trim()); radiusY = Integer.parseInt(frameBits[10].trim());
            frameFlags = frameBits[11].trim(); }
        catch (Exception e) { frameFlags = ""; }
        // Any non-default zoom or edge asks the decoder to crop; with every default the photo can
        // be decoded whole.
        boolean cropped = zoom != 1f || photoLeft != 100 || photoTop != 75 || photoRight != 100 || photoBottom != 75 || frameLeft != 100 || frameTop != 75 || frameRight != 100 || frameBottom != 75;
        // Only exactly 90 counts as portrait; 0, 180 or 270 are all drawn as landscape.
        boolean portrait = bundle.getInt("angle", 0) == 90;

        // calculate resized bitmap size
        if (zoom < 1f && requestedWidth <= 1024 && requestedHeight <= 768) {
            requestedWidth = (int) (requestedWidth / zoom);
            requestedHeight = (int) (requestedHeight / zoom);
            if (requestedWidth > 1024 || requestedHeight > 768) { requestedWidth = 1024; requestedHeight = 768; } }
        // A positive requested size wins. With no requested size, the stored size (2048x1536 when
        // absent, 648x488 after updateStoredImage) is enlarged by 1/zoom only if both sides are
        // under full size, and capped at 2048x1536.
        int photoWidth = bundle.getInt("width", 2048), photoHeight = bundle.getInt("height", 1536);
        if (requestedWidth > 0 && requestedHeight > 0) { photoWidth = requestedWidth; photoHeight = requestedHeight; } else if (zoom < 1f && photoWidth < 2048 && photoHeight < 1536) {
            photoWidth = (int) (photoWidth / zoom); photoHeight = (int) (photoHeight / zoom);
            if (photoWidth > 2048 || photoHeight > 1536) { photoWidth = 2048; photoHeight = 1536; } }

        // Both rectangles are centred on the origin and scale every edge by photoWidth, vertical
        // ones too. For 2048 wide with default edges, crop is (-1024, -768, 1024, 768). The
        // integer products are divided before conversion, so fractions are truncated toward zero.
        RectF crop = new RectF(photoWidth * photoLeft / -200, photoWidth * photoTop / -200, photoRight * photoWidth / 200, photoBottom * photoWidth / 200);
        RectF whole = new RectF(photoWidth * frameLeft / -200, photoWidth * frameTop / -200, frameRight * photoWidth / 200, frameBottom * photoWidth / 200);

        // resize frame and crop markers to match zoom
        if (zoom < 1f) {
            Matrix matrix = new Matrix();
            matrix.setScale(zoom, zoom);
            matrix.mapRect(crop);
            matrix.mapRect(whole);
        }
        // swap dimensions dependent on angle setting
        int cornerX, cornerY;
        // Rotating about the origin and mapping the rectangle gives its rotated bounding box,
        // which swaps width and height. The corner radii are swapped to match, so the rounded
        // corners keep their shape on the turned frame.
        if (portrait) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90f);
            matrix.mapRect(crop);
            matrix.mapRect(whole);
            cornerX = radiusY;
            cornerY = radiusX; }
        else { cornerX = radiusX; cornerY = radiusY; }

        // area keeps this single frame even when the branches below stretch whole over every cell
        // of a strip or grid.
        RectF area = new RectF(whole);
        float upscale;
        boolean cropping;
        // Strip: all rectangles are halved, then whole grows to four cells along the long axis
        // with this cell at position strip, 1 to 4. For strip 2 in landscape with cell width W,
        // left moves out by W and right by 2W, giving 4W in all.
        if (bundle.containsKey("strip")) {
            int strip = bundle.getInt("strip");
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            matrix.mapRect(crop);
            matrix.mapRect(whole);
            matrix.mapRect(area);
            float cellWidth = whole.width();
            float cellHeight = whole.height();
            if (portrait) {
                whole.top -= (strip - 1) * cellHeight;
                whole.bottom = (4 - strip) * cellHeight + whole.bottom; }
            else {
                whole.left -= (strip - 1) * cellWidth;
                whole.right = (4 - strip) * cellWidth + whole.right; }
            // Cells are decoded at half size; the decoder multiplies this by the stored "upscale"
            // value.
            upscale = 0.5f;
            cropping = true;
            }
        else if (bundle.containsKey("grid")) {
            int gridX = (bundle.getInt("grid") - 1) % 2;
            int gridY = (bundle.getInt("grid") - 1) / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(0.5f, 0.5f);
            matrix.mapRect(crop);
            matrix.mapRect(whole);
            matrix.mapRect(area);
            float cellWidth = whole.width();
            float cellHeight = whole.height();
            // For portrait the roles turn: gridY picks the column counted from the right and gridX
            // picks the row, so grid 1 sits in the right column of the top row.
            if (portrait) {
                whole.left -= (1 - gridY) * cellWidth;
                whole.right = gridY * cellWidth + whole.right;
                whole.top -= gridX * cellHeight;
                whole.bottom = (1 - gridX) * cellHeight + whole.bottom; }
            else {
                whole.left -= gridX * cellWidth;
                whole.right = (1 - gridX) * cellWidth + whole.right;
                whole.top -= gridY * cellHeight;
                whole.bottom += (1 - gridY) * cellHeight; }
            upscale = 0.5f;
            cropping = true;
            }
        else {
            // A single photo is cropped only when zoom or an edge differs from the defaults.
            cropping = cropped;
            upscale = 1f; }

        // log the size of the requested bitmap
        VieLog.writeLog("Processing bitmap: requested size: " + photoWidth + "x" + photoHeight);

        // Compositing applies when the source file ends in ".raw" or a "composite" entry is
        // present. A missing "filename" throws a NullPointerException here, which is caught and
        // means no compositing.
        boolean compositingBitmaps; try { compositingBitmaps = bundle.getString("filename").endsWith(".raw") || bundle.containsKey("composite"); } catch (Exception e) { compositingBitmaps = false; }
        // The decoder gets the target size, all three rectangles, the combined upscale and both
        // rotation flags; a null result ends the method before any drawing.
        Bitmap bitmap = JpegBitmapDecoder.decodeScaledJpeg(resolveFile(imageFile), photoWidth, photoHeight, cropping, compositingBitmaps, upscale * bundle.getFloat("upscale", 1f), crop, whole, area, bundle.getInt("prerotate", 0) == 90, portrait);
        if (bitmap == null) { return null; } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // log the size of the returned bitmap
            VieLog.writeLog("Processing bitmap: actual size: " + width + "x" + height);

            // The cell's length along the film, width in landscape or height once turned; every
            // effect size below is a fraction of it.
            float frameSize = portrait ? area.height() : area.width();
            float longerDimension = (area.width() > area.height() ? area.width() : area.height());
            float shorterDimension = (area.width() < area.height() ? area.width() : area.height());
            Canvas canvas = new Canvas(bitmap);
            // Everything outside this cell is painted black. Then the clip is narrowed to the
            // cell, so all later drawing stays inside it; the save and restore keep the inverse
            // clip from outliving the fill.
            canvas.save();
            canvas.clipRect(area, Region.Op.DIFFERENCE);
            canvas.drawColor(0xFF000000);
            canvas.restore();
            canvas.clipRect(area);
            // Both generators are seeded from the capture time, so each render of the same
            // settings repeats the same random choices and a preview matches the final image.
            // slotRandom adds the slot number so cells of one composite differ. Each generator's
            // draws must stay in the same order, or every later random choice shifts.
            Random shotRandom = new Random(bundle.getLong("time") - 1);
            Random slotRandom = new Random(bundle.getLong("time") + (bundle.containsKey("strip") ? bundle.getInt("strip") : (bundle.containsKey("grid") ? bundle.getInt("grid") : (bundle.containsKey("double") ? bundle.getInt("double") : 0))));
            int tintAngle;
            // With a "random" angle every cell of a shot starts from the same draw and is turned
            // by its slot: strip n adds 90n, grid 1, 3 and 2 add 90, 180 and 270, grid 4 adds
            // nothing, and double n adds 180n. Sums above 360 work because hueMatrix only takes
            // cosines.
            if (angleBase == -1) {
                tintAngle = shotRandom.nextInt(360);
                if (bundle.containsKey("strip")) tintAngle += bundle.getInt("strip") * 90;
                else if (bundle.containsKey("grid")) {
                    int grid = bundle.getInt("grid");
                    if (grid == 1) tintAngle += 90;
                    else if (grid == 3) tintAngle += 180;
                    else if (grid == 2) tintAngle += 270; }
                else if (bundle.containsKey("double")) tintAngle += bundle.getInt("double") * 180; }
            else tintAngle = angleBase;
            // One draw of 0 to 14 is multiplied by 256*256 + 256, which copies it into the red and
            // green bytes; a second draw of 0 to 9 sets blue. Draws of 5 and 3 give 0xFFF5F5F3, a
            // near-white shared by the border and its texture.
            int borderColor = 0xFF000000 + (256 * 256 + 256) * (slotRandom.nextInt(15) + 240) + (slotRandom.nextInt(10) + 240);

        	// apply effects
            if (filterIncluded) {
                // darken the photo edges
                if (shadow > 0) {
                    // Each edge fades from edgeColor at the crop edge to edge2Color over shadow *
                    // frameSize / 200, for example 102.4 pixels for shadow 10 and frameSize 2048.
                    // Instant frames use /50 on their wide side, the left when portrait and the
                    // bottom otherwise. The result is multiplied onto the photo.
                    Paint paint = new Paint();
                    int edgeColor; if (frameFlags.contains("black")) edgeColor = 0xFF000000; else edgeColor = 0xFFBFBFBF;
                    int edge2Color; if (frameFlags.contains("instant")) edge2Color = borderColor; else edge2Color = 0xFFFFFFFF;

                    // left
                    Shader leftShader = frameFlags.contains("instant") && portrait
                            ? new LinearGradient(crop.left, 0, shadow * frameSize / 50 + crop.left, 0, edgeColor, edge2Color, Shader.TileMode.CLAMP)
                            : new LinearGradient(crop.left, 0, shadow * frameSize / 200 + crop.left, 0, edgeColor, edge2Color, Shader.TileMode.CLAMP);
                    // top
                    Shader topShader = new LinearGradient(0, crop.top, 0, crop.top + shadow * frameSize / 200, edgeColor, edge2Color, Shader.TileMode.CLAMP);
                    // bottom
                    Shader bottomShader = frameFlags.contains("instant") && !portrait
                            ? new LinearGradient(0, crop.bottom, 0, crop.bottom - shadow * frameSize / 50, edgeColor, edge2Color, Shader.TileMode.CLAMP)
                            : new LinearGradient(0, crop.bottom, 0, crop.bottom - shadow * frameSize / 200, edgeColor, edge2Color, Shader.TileMode.CLAMP);

                    // DARKEN keeps the darker of the edge gradients at each pixel, so corners take
                    // the stronger of their two edges instead of adding them up.
                    Shader shader = new ComposeShader(leftShader, topShader, PorterDuff.Mode.DARKEN);
                    shader = new ComposeShader(shader, bottomShader, PorterDuff.Mode.DARKEN);
                    paint.setShader(new ComposeShader(shader, new LinearGradient(crop.right, 0, crop.right - shadow * frameSize / 200, 0, edgeColor, edge2Color, Shader.TileMode.CLAMP), PorterDuff.Mode.DARKEN));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

                    // The service runs at the lowest thread priority, and each heavy draw first
                    // yields so other threads can run.
                    Thread.yield();
                    canvas.drawPaint(paint);
                }
                // The crop bounds in bitmap pixels are widened by one pixel each side where that
                // stays inside the bitmap, and clamped to the bitmap otherwise. The response
                // sampling and the vignette loop use them.
                int xStart = 0;
                if ((int) crop.left > 1) xStart = (int) crop.left - 1;
                int xEnd = width; if ((int) crop.right < width) xEnd = (int) crop.right + 1;
                int yStart = 0; if ((int) crop.top > 1) yStart = (int) crop.top - 1;
                int yEnd = height; if ((int) crop.bottom < height) yEnd = (int) crop.bottom + 1;
                int rangeY = yEnd - yStart;
                int rangeX = xEnd - xStart;

                // simulate film response curve
                if (!filterFlags.contains("highpass") && !filterFlags.contains("nofilm")) {
                    // The grid is sampled every frameSize / 40 pixels, for example every 51 pixels
                    // at 2048. The brightest average of a pixel with no channel at 255 becomes
                    // max, so clipped highlights never hold the level down.
                    Paint paint = new Paint();
                    int max = 0;
                    int step = (int) frameSize / 40; if (step == 0) step = 1;
                    for (int y = yStart; y < yEnd; y += step) {
                        for (int x = xStart; x < xEnd; x += step) {
                            int p = bitmap.getPixel(x, y);
                            int ri = (p >> 16) & 0xFF, gi = (p >> 8) & 0xFF, bi = p & 0xFF;
                            if (ri < 255 && gi < 255 && bi < 255) {
                                int avg = (ri + gi + bi) / 3;
                                if (avg > max) max = avg;
                            }
                        }
                    }
                    // The floor of 5 keeps a black frame from dividing by zero. max 170 gives
                    // brightness (255 / 170 - 1) / 3, about 0.167.
                    if (max < 5) max = 5;
                    float brightness = (float) ((255.0 / max - 1.0) / 3.0);
                    VieLog.writeLog("Processing bitmap: brightness: " + brightness + ", " + max);
                    // A colour filter flag zeroes the rows of the channels it blocks: "rfilter"
                    // keeps only red, "yfilter" zeroes just blue, "cfilter" just red, and so on.
                    // The blocked channels go black in this pass.
                    float redLevel = (filterFlags.contains("gfilter") || filterFlags.contains("cfilter") || filterFlags.contains("bfilter")) ? 0f : 1f;
                    float greenLevel = (filterFlags.contains("bfilter") || filterFlags.contains("mfilter") || filterFlags.contains("rfilter")) ? 0f : 1f;
                    float blueLevel = (filterFlags.contains("rfilter") || filterFlags.contains("yfilter") || filterFlags.contains("gfilter")) ? 0f : 1f;
                    // Each row has 1.2 on its own channel and -0.1 on the others, a saturation
                    // boost with row sum 1. brightness is added to all three, so each row sums to
                    // 255 / max, which lifts a grey at level max to 255.
                    ColorMatrix grain = new ColorMatrix(new float[] { (1.2f + brightness) * redLevel, (-0.1f + brightness) * redLevel, redLevel * (-0.1f + brightness), 0, 0, (-0.1f + brightness) * greenLevel, (1.2f + brightness) * greenLevel, greenLevel * (-0.1f + brightness), 0, 0, (-0.1f + brightness) * blueLevel, (-0.1f + brightness) * blueLevel, (brightness + 1.2f) * blueLevel, 0, 0, 0, 0, 0, 0, 255 });
                    // The hue is turned by minus tintAngle here; the colour step further down
                    // turns it by plus tintAngle, so that step's matrix works on the turned
                    // colours.
                    grain.postConcat(hueMatrix(0 - tintAngle));
                    paint.setColorFilter(new ColorMatrixColorFilter(grain));
                    Thread.yield();
                    // The photo is drawn through the filter onto itself; since it is opaque, this
                    // replaces every pixel in the clip.
                    canvas.drawBitmap(bitmap, new Matrix(), paint);
                    // The weighted grey minus 64 is screened over the photo, so only areas
                    // brighter than 64 get lighter. A grey of 192 screens 128 onto itself, giving
                    // 192 + 128 - 192 * 128 / 255, about 224.
                    paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 0.21f, 0.42f, 0.37f, 0, -64, 0.21f, 0.42f, 0.37f, 0, -64, 0.21f, 0.42f, 0.37f, 0, -64, 0, 0, 0, 0, 255 }));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    Thread.yield();
                    canvas.drawBitmap(bitmap, new Matrix(), paint);
                    VieLog.writeLog("Processing bitmap: applied film response curve");
                    }

                // apply soft focus halo
                if (filterFlags.contains("halo")) {
                    // The cell is shrunk so its longer side is 60 pixels, one pixel in from the
                    // corner of the buffer. Four one-pixel shifted copies are then drawn over it
                    // at alpha 85, a third of 255, as a small blur.
                    Canvas blurCanvas = new Canvas(blurBitmap);
                    blurCanvas.drawColor(0xFF000000);
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    int size = 60;
                    Matrix matrix = new Matrix();
                    float scale = size / longerDimension;
                    matrix.setScale(scale, scale, 0, 0);
                    matrix.preTranslate(0 - area.left, 0 - area.top);
                    matrix.postTranslate(1, 1);
                    blurCanvas.drawBitmap(bitmap, matrix, paint);
                    paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 85 }));
                    matrix.setTranslate(0, 1);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(0, -1);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(1, 0);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(-1, 0);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    // Scaling by longerDimension / 60 and undoing the one-pixel margin puts the
                    // blur back over the cell. The bitmap filter smooths it as it grows, and alpha
                    // 127 blends it about half over the photo.
                    scale = longerDimension / size;
                    matrix.setScale(scale, scale, 0, 0);
                    matrix.preTranslate(-1, -1);
                    matrix.postTranslate(area.left, area.top);
                    paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 127 }));
                    canvas.drawBitmap(blurBitmap, matrix, paint);
                    VieLog.writeLog("Processing bitmap: applied soft-focus halo"); }

                // apply high-pass filter
                if (filterFlags.contains("highpass")) {
                    // Like the halo, but at 20 pixels. A 22-pixel copy drawn from the bitmap
                    // origin first fills the buffer, then the 20-pixel copy with the one-pixel
                    // margin goes on top, followed by the same four shifted copies.
                    Canvas blurCanvas = new Canvas(blurBitmap);
                    blurCanvas.drawColor(0xFF000000);
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    int size = 22;
                    Matrix matrix = new Matrix();
                    float scale = size / longerDimension;
                    matrix.setScale(scale, scale, 0, 0);
                    blurCanvas.drawBitmap(bitmap, matrix, paint);
                    size = 20;
                    scale = size / longerDimension;
                    matrix.setScale(scale, scale, 0, 0);
                    matrix.preTranslate(0 - area.left, 0 - area.top);
                    matrix.postTranslate(1, 1);
                    blurCanvas.drawBitmap(bitmap, matrix, paint);
                    paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 85 }));
                    matrix.setTranslate(0, 1);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(0, -1);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(1, 0);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    matrix.setTranslate(-1, 0);
                    blurCanvas.drawBitmap(blurBitmap, matrix, paint);
                    scale = longerDimension / size;
                    matrix.setScale(scale, scale, 0, 0);
                    matrix.preTranslate(-1, -1);
                    matrix.postTranslate(area.left, area.top);
                    // With "hdrhighpass", the photo is multiplied by 255 minus a third of the
                    // blur, then that blur-derived layer is screened back on. For a blur level of
                    // 150 the multiply keeps about 80 percent and the screen adds a level of 35.
                    if (filterFlags.contains("hdrhighpass")) {
                        paint.setColorFilter(new ColorMatrixColorFilter(new float[] { -0.33f, 0, 0, 0, 255, 0, -0.33f, 0, 0, 255, 0, 0, -0.33f, 0, 255, 0, 0, 0, 0, 255 }));
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                        canvas.drawBitmap(blurBitmap, matrix, paint);
                        paint.setColorFilter(new ColorMatrixColorFilter(new float[] { -0.33f, 0, 0, 0, 85, 0, -0.33f, 0, 0, 85, 0, 0, -0.33f, 0, 85, 0, 0, 0, 0, 255 }));
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN)); }
                    else if (filterFlags.contains("colourhighpass")) {
                        paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 0, -0.5f, -0.5f, 0, 255, -0.5f, 0, -0.5f, 0, 255, -0.5f, -0.5f, 0, 0, 255, 0, 0, 0, 0, 127 })); }
                    else paint.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 0, 127 }));
                    canvas.drawBitmap(blurBitmap, matrix, paint);
                    VieLog.writeLog("Processing bitmap: applied high-pass filter"); }

                // apply tilt-shift effect
                if (filterFlags.contains("tilt")) {
                    // "ltilt" in landscape, or "ptilt" in portrait, puts a horizontal sharp band
                    // 0.16 of the crop height below centre. The crossed pairs turn the band 90
                    // degrees. Otherwise the offset, as a fraction of the short side, and the
                    // angle come from the bundle and default to 0.
                    float shortSide = crop.width() > crop.height() ? crop.height() : crop.width();
                    float angle, offset;
                    if (!portrait && filterFlags.contains("ltilt") || portrait && filterFlags.contains("ptilt")) { offset = 0.16f * crop.height(); angle = 0; } else
                        if (!portrait && filterFlags.contains("ptilt") || portrait && filterFlags.contains("ltilt")) { offset = 0.16f * crop.width(); angle = (portrait ? 90 : -90); } else { offset = bundle.getFloat("tiltoffset") * shortSide; angle = bundle.getFloat("tiltangle"); }
                    // The band's depth is the short side times "tiltdepth", default 1. The
                    // gradient's end points lie depth apart across the band's centre line.
                    float depth = shortSide * bundle.getFloat("tiltdepth", 1f);
                    Paint paint = new Paint();
                    BitmapShader input = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // Alpha 0x55 at both ends fades to 0 between 0.275 and 0.725, so the shifted
                    // copies drawn below never cover the middle of the band.
                    int[] colours = new int[] { 0x55ffffff, 0x55ffffff, 0x00ffffff, 0x00ffffff, 0x55ffffff, 0x55ffffff };
                    float[] positions = new float[] { 0f, 0.225f, 0.275f, 0.725f, 0.775f, 1f };
                    Matrix matrix = new Matrix();
                    float[] points = new float[] { (crop.left + crop.right) / 2, (crop.top + crop.bottom - depth) / 2, (crop.left + crop.right) / 2, (depth + (crop.top + crop.bottom)) / 2 };
                    matrix.setTranslate(0, offset);
                    matrix.postRotate(angle, (crop.left + crop.right) / 2, (crop.top + crop.bottom) / 2);
                    matrix.mapPoints(points);
                    // Each round draws the photo, masked by the gradient, shifted up, down, right
                    // and left by response pixels. Then response halves and the clear middle
                    // narrows by 0.1, so finer blur reaches closer to the band. At frameSize 2048
                    // the shifts are 25.6, 12.8, 6.4, 3.2 and 1.6, five rounds.
                    float response = frameSize / 80f;
                    for (int r = 0; r < 5; r++) {
                    	paint.setShader(new ComposeShader(input, new LinearGradient(points[0], points[1], points[2], points[3], colours, positions, Shader.TileMode.CLAMP), PorterDuff.Mode.MULTIPLY));
	                    matrix.setTranslate(0, response);
	                    // setMatrix replaces the canvas transform, so only the shift applies; the
	                    // clip set earlier stays, and the transform is reset to identity after the
	                    // loop.
	                    canvas.setMatrix(matrix);
	                    canvas.drawPaint(paint);
	                    matrix.setTranslate(0, 0 - response);
	                    canvas.setMatrix(matrix);
	                    canvas.drawPaint(paint);
	                    matrix.setTranslate(response, 0);
	                    canvas.setMatrix(matrix);
	                    canvas.drawPaint(paint);
	                    matrix.setTranslate(0 - response, 0);
	                    canvas.setMatrix(matrix);
	                    canvas.drawPaint(paint);
	                    float half = response / 2;
	                    if (half < 1) break;
		                positions[1] += 0.05f;
	                    positions[2] += 0.05f;
	                    positions[3] -= 0.05f;
	                    positions[4] -= 0.05f;
	                    response = half;
                    }
                    canvas.setMatrix(new Matrix());
                    VieLog.writeLog("Processing bitmap: applied tilt-shift effect"); }

                boolean isRed = filterFlags.contains("red");
                boolean isColourised = filterFlags.contains("colourise");
                // apply vignette effect
                if (colourise != 0 || isRed || isColourised) {
                    // The table covers half the larger span plus one either side of centre.
                    // offsetX and offsetY move pixel coordinates so the crop's centre lands on the
                    // middle of the table.
                    int size = (rangeY > rangeX ? rangeY : rangeX) / 2 + 1;
                    int offsetX = size - (xStart + xEnd) / 2;
                    int offsetY = size - (yStart + yEnd) / 2;
                    int[] distances = new int[size << 1];
                    // Entries are 512 plus i squared times multiplier, and multiplier is 330 *
                    // colourise / size², so the edge entry is about 512 + 330 * colourise. An x
                    // entry plus a y entry gives 1024 at the centre and more toward the corners.
                    double multiplier = 330.0 * colourise / (size * size);
                    for (int i = 0; i < size; i++) {
                        distances[size - i - 1] = (int) (i * multiplier * i) + 512;
                        distances[size + i] = distances[size - i - 1];
                    }
                    int[] pixels = new int[width];
                    for (int y = yStart; y < yEnd; y++) {
                    	Thread.yield();
                        bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
                        for (int x = xStart; x < xEnd; x++) {
                            int r = (pixels[x] >> 16) & 0xFF, g = (pixels[x] >> 8) & 0xFF, b = pixels[x] & 0xFF;
                            // The sum m of both entries is cubed against 2 to the 30th, which is
                            // 1024 cubed. At the centre the factor is 1 and darken is 0. At
                            // colourise 0.35 the middle of a side has m about 1139, a factor near
                            // 1.38, so a grey of 128 falls to about 32. With colourise 0 only the
                            // recolouring below acts.
                            long multiplied = distances[x + offsetX] + distances[y + offsetY];
                            int avg = (r + g + b) / 3;
                            int darken = avg - (int) (384L - (multiplied * (multiplied * multiplied) * (384 - avg) >> 30));
                            if (r > darken) r -= darken; else r = 0;
                            if (g > darken) g -= darken; else g = 0;
                            if (b > darken) b -= darken; else b = 0;
                            // "red" keeps a pixel's red only where red is its largest channel;
                            // green and blue, and red when it is not largest, all take the middle
                            // channel's value. A pixel (200, 50, 100) becomes (200, 100, 100),
                            // while (50, 200, 100) becomes (100, 100, 100).
                            if (isRed) {
                                int max = (g > b ? (g > r ? g : r) : (b > r ? b : r));
                                int min = (g < b ? (g < r ? g : r) : (b < r ? b : r));
                                int middle = g + r + b - (max + min);
                                if (r != max) r = middle;
                                g = middle;
                                b = middle;
                            	}
                            else if (isColourised) {
                            	int max = (g > r ? (g > b ? g : b) : (r > b ? r : b));
                            	if (max > 1) {
                            		// measure is max over (max - min), the inverse of saturation.
                            		// Up to 4 it is scaled by a quarter, so a fully saturated
                            		// pixel keeps a quarter of its distances from max. From 4 it
                            		// becomes 4.06 - measure / 64, so weakly coloured pixels stay
                            		// nearly as they are.
                            		double measure = 1.0 / ((double) (max - (g < r ? (g < b ? g : b) : (r < b ? r : b))) / max);
                            		if (measure >= 4.0) measure = 4.06 - measure / 64.0;
                            		// For a grey pixel max equals min, so measure is infinite and
                            		// scale negative infinity. 0 times that is NaN, which casts to
                            		// 0, so greys pass through unchanged.
                            		double scale = measure / 4.0;
                                    r = (int) ((r - max) * scale) + max;
                                    g = (int) ((g - max) * scale) + max;
                                    b = (int) (scale * (b - max)) + max; } }
                            // Alpha is forced opaque because the write rebuilds the whole pixel
                            // from the three channels.
                            pixels[x] = r << 16 | 0xFF000000 | g << 8 | b;
                            }
                        bitmap.setPixels(pixels, 0, width, 0, y, width, 1); }
                    VieLog.writeLog("Processing bitmap: applied vignette"); }

                // The shader reads the photo as it now stands. The gradient flags fade its alpha
                // across the cell, and the paint is drawn over the same photo, so the colour step
                // below is applied in full at one end and not at all at the other.
                Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // Landscape "lgrad" or portrait "pgrad" applies it fully at the top, fading toward
                // the bottom; the "i" variants reverse each direction. The other orientation of
                // each flag fades across the width instead.
                if (!portrait && filterFlags.contains("lgrad") || portrait && filterFlags.contains("pgrad")) {
    				Shader gradient = new LinearGradient(0, crop.top, 0, crop.bottom, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                else if (!portrait && filterFlags.contains("pgrad")) {
    				Shader gradient = new LinearGradient(crop.left, 0, crop.right, 0, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                else if (portrait && filterFlags.contains("lgrad")) {
    				Shader gradient = new LinearGradient(crop.left, 0, crop.right, 0, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                else if (!portrait && filterFlags.contains("ligrad") || portrait && filterFlags.contains("pigrad")) {
    				Shader gradient = new LinearGradient(0, crop.top, 0, crop.bottom, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                else if (!portrait && filterFlags.contains("pigrad")) {
    				Shader gradient = new LinearGradient(crop.left, 0, crop.right, 0, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                else if (portrait && filterFlags.contains("ligrad")) {
    				Shader gradient = new LinearGradient(crop.left, 0, crop.right, 0, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, gradient, PorterDuff.Mode.MULTIPLY); }
                // The date is drawn before the colour step, so the text goes through the same
                // colour matrix as the photo. It is right-aligned at 2.5 percent of the longer
                // side, 4 percent in from the crop's bottom right, in the device's own date and
                // time format.
                if (filterFlags.contains("digitaltimestamp")) {
                	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Date date = new Date(bundle.getLong("time"));
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setTextSize(0.025f * longerDimension);
                    paint.setColor(0xFFBFBF3F);
                    canvas.drawText(DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date), crop.right - 0.04f * longerDimension, crop.bottom - longerDimension * 0.04f, paint); }
                Paint paint = new Paint();
                // The stored percentages become fractions, and offsets become a share of 255, so
                // an offset of 10 adds 25.5. The alpha row keeps alpha unchanged.
                ColorMatrix primary = new ColorMatrix(new float[] { (float) (colourMatrix[0] / 100.0), (float) (colourMatrix[1] / 100.0), (float) (colourMatrix[2] / 100.0), 0, (float) (colourMatrix[3] * 255 / 100.0), (float) (colourMatrix[4] / 100.0), (float) (colourMatrix[5] / 100.0), (float) (colourMatrix[6] / 100.0), 0, (float) (colourMatrix[7] * 255 / 100.0), (float) (colourMatrix[8] / 100.0), (float) (colourMatrix[9] / 100.0), (float) (colourMatrix[10] / 100.0), 0, (float) (colourMatrix[11] * 255 / 100.0), 0, 0, 0, 1, 0 });
                primary.postConcat(hueMatrix(tintAngle));
                paint.setColorFilter(new ColorMatrixColorFilter(primary));
                paint.setShader(shader);
                Thread.yield();
                canvas.drawPaint(paint);
                VieLog.writeLog("Processing bitmap: altered colours");
                // The leak uses shotRandom, so every cell of one shot gets the same leak. These
                // draws happen only with the flag set, which shifts the random point the
                // sprocket-hole step draws later.
                if (filterFlags.contains("leak")) {
                    float a = 1 * shotRandom.nextFloat();
                    float b = 1 * shotRandom.nextFloat();
                    float startLevel, endLevel;
                    // Without "leaky", each end lights with a chance of 1 in 4, at the square of
                    // its draw, which favours faint light; with "leaky", both ends use their draws
                    // as they are.
                    if (!filterFlags.contains("leaky")) {
                        if (shotRandom.nextInt(4) == 0) startLevel = a * a; else startLevel = 0;
                        if (shotRandom.nextInt(4) == 0) endLevel = b * b; else endLevel = 0; }
                    else { startLevel = a; endLevel = b; }
                   	Paint paint2 = new Paint();
                   	paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                   	// Along the film a black-white-black gradient peaks at a random point; across
                   	// it, grey runs from startLevel to endLevel. Their product is screened on
                   	// through a filter that keeps red at 1.66, green at 1.66 * strength minus 211
                   	// * strength, and no blue.
                   	int startColours[] = { 0xFF000000, 0xFFFFFFFF, 0xFF000000 };
                   	float edge[] = { 0, shotRandom.nextFloat(), 1 };
                   	int endColours[] = { Color.HSVToColor(new float[] { 0, 0, startLevel }), Color.HSVToColor(new float[] { 0, 0, endLevel }) };
                   	float opacity[] = { 0, 1 };
                   	if (portrait) {
                           LinearGradient start = new LinearGradient(0, 0, 0, height, startColours, edge, Shader.TileMode.CLAMP);
                           LinearGradient end = new LinearGradient(0, 0, width, 0, endColours, opacity, Shader.TileMode.CLAMP);
          				paint2.setShader(new ComposeShader(start, end, PorterDuff.Mode.MULTIPLY)); }
                   	else {
                           LinearGradient start = new LinearGradient(0, 0, width, 0, startColours, edge, Shader.TileMode.CLAMP);
                           LinearGradient end = new LinearGradient(0, 0, 0, height, endColours, opacity, Shader.TileMode.CLAMP);
          				paint2.setShader(new ComposeShader(start, end, PorterDuff.Mode.MULTIPLY)); }
                    float strength = shotRandom.nextFloat();
                    // On an RGB_565 bitmap the leak is drawn once more with an extra offset of
                    // -16, and film grain is multiplied into its shader for the final pass.
                    if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
	                    paint2.setColorFilter(new ColorMatrixColorFilter(new float[] { 1.66f, 0, 0, 0, -16, 0, 1.66f * strength, 0, 0, -211.0f * strength - 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255 }));
	                    Thread.yield();
	                    canvas.drawPaint(paint2);
	                    paint2.setShader(new ComposeShader(filmGrainShader, paint2.getShader(), PorterDuff.Mode.MULTIPLY)); }
                    paint2.setColorFilter(new ColorMatrixColorFilter(new float[] { 1.66f, 0, 0, 0, 0, 0, 1.66f * strength, 0, 0, strength * -211.0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255 }));
                    Thread.yield();
                    canvas.drawPaint(paint2);
                    VieLog.writeLog("Processing bitmap: applied light leak"); }
                // Multiplying the photo onto itself darkens it (128 becomes about 64); screening
                // it onto itself under "over" brightens it (128 becomes about 192).
                if (filterFlags.contains("under")) {
                    Paint paint2 = new Paint();
                    paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    Thread.yield();
                    canvas.drawBitmap(bitmap, new Matrix(), paint2);
                }
                if (filterFlags.contains("over")) {
                    Paint paint2 = new Paint();
                    paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    Thread.yield();
                    canvas.drawBitmap(bitmap, new Matrix(), paint2);
                }
                if (filterFlags.contains("mono")) {
                    Paint paint2 = new Paint();
                    // The weights sum to 1, so a grey pixel keeps its level while colours turn to
                    // grey.
                    paint2.setColorFilter(new ColorMatrixColorFilter(new float[] { 0.21f, 0.42f, 0.37f, 0, 0, 0.21f, 0.42f, 0.37f, 0, 0, 0.21f, 0.42f, 0.37f, 0, 0, 0, 0, 0, 0, 255 }));
                    Thread.yield();
                    canvas.drawBitmap(bitmap, new Matrix(), paint2);
                }
                // Grain is laid at alpha 255 * 0.025 (about 6), or 0.05 with "filmgrain". Then the
                // photo is redrawn at 1 + grainEffect contrast about mid-grey, 1.025x - 3.2 by
                // default, to restore the contrast the grey texture took away.
                if (!filterFlags.contains("nofilm")) {
            		Paint paint2 = new Paint();
                    float grainEffect = 0.025f;
                    if (filterFlags.contains("filmgrain")) grainEffect = 0.05f;
                	paint2.setShader(filmGrainShader);
                    paint2.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 255 * grainEffect }));
                    Thread.yield();
                    canvas.drawPaint(paint2);
                    paint2.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    paint2.setColorFilter(new ColorMatrixColorFilter(new float[] { 1 + grainEffect, 0, 0, 0, -255.0f * (grainEffect / 2.0f), 0, 1 + grainEffect, 0, 0, -255.0f * (grainEffect / 2.0f), 0, 0, 1 + grainEffect, 0, grainEffect / 2.0f * -255.0f, 0, 0, 0, 0, 255 }));
                    Thread.yield();
                    canvas.drawPaint(paint2);
                    VieLog.writeLog("Processing bitmap: applied film grain"); }
            }
            
            // invert colours
            if (filterFlags.contains("negative")) {
        		// Inversion runs whether or not the filter effects are on, and comes before the
        		// frame, so only the photo is inverted.
        		Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 0, 255 }));
                Thread.yield();
                canvas.drawBitmap(bitmap, new Matrix(), paint);
            }

            // draw rounded rectangle skirt
            if (area.left != crop.left || area.top != crop.top || area.right != crop.right || area.bottom != crop.bottom) {
                // The skirt is only drawn when the photo is inset in a frame. The rounded path
                // lies 1.5 pixels outside the crop, and its radii are cornerX and cornerY times
                // frameSize / 200.
                canvas.save();
            	Path path = new Path();
                path.addRoundRect(new RectF(crop.left - 1.5f, crop.top - 1.5f, crop.right + 1.5f, crop.bottom + 1.5f), cornerX * frameSize / 200, cornerY * frameSize / 200, Path.Direction.CCW);
                // For instant frames a 4-pixel half-transparent black outline goes down first,
                // leaving a thin shadow line around the 3-pixel border stroke drawn over it.
                if (frameFlags.contains("instant")) {
	            	Paint paintTop = new Paint(Paint.ANTI_ALIAS_FLAG);
	                paintTop.setColor(0x7F000000);
	            	paintTop.setStyle(Paint.Style.STROKE);
	            	paintTop.setStrokeWidth(4);
	            	Thread.yield();
	            	canvas.drawPath(path, paintTop);
                }
            	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            	// Instant frames take borderColor less 3 to 6 on each channel, since 256*256 + 256
            	// + 1 subtracts from every colour byte: 0xFFF5F5F3 less 4 is 0xFFF1F1EF. This draw
            	// comes before the texture's own slotRandom draws.
            	if (frameFlags.contains("black")) paint.setColor(0xFF000000);
            	else if (frameFlags.contains("instant")) paint.setColor(borderColor - (slotRandom.nextInt(4) + 3) * (256 * 256 + 256 + 1));
            	else paint.setColor(0xFFFFFFFF);
            	paint.setStyle(Paint.Style.STROKE);
            	paint.setStrokeWidth(3);
            	Thread.yield();
            	canvas.drawPath(path, paint);
                // After clipping to the outside of the path, drawPaint fills the whole frame with
                // the stroke colour, because drawPaint ignores the paint's style.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                Thread.yield();
                canvas.drawPaint(paint);
                // Texture lines run across the frame every frameSize / 60, slanted by 0.6 of the
                // shorter side. The loops run one slant past the far edge so corners are covered.
                // A darker pass, 6 to 9 below borderColor and shifted by a random ±frameSize /
                // 240, goes first; then the same lines in borderColor unshifted.
                if (frameFlags.contains("instant")) {
                	paint.setStrokeWidth(frameSize / 240);
                	float seperation = frameSize / 60; float angle = 0.6f * shorterDimension;
	            	paint.setColor(borderColor - (slotRandom.nextInt(4) + 6) * (256 * 256 + 256 + 1));
	            	float threadSeperation; if (slotRandom.nextInt(2) == 1) threadSeperation = frameSize / -240; else threadSeperation = frameSize / 240;
                    // crossed threads of the frame texture, first offset and darker, then in the border colour
                    if (portrait) {
                        for (float a = threadSeperation + area.left; a < area.right + angle; a += seperation) {
                            canvas.drawLine(a, area.top, a - angle, area.bottom, paint);
                            canvas.drawLine(a, area.bottom, a - angle, area.top, paint); } }
                    else {
                        for (float b = threadSeperation + area.top; b < area.bottom + angle; b += seperation) {
                            canvas.drawLine(area.left, b, area.right, b - angle, paint);
                            canvas.drawLine(area.right, b, area.left, b - angle, paint); } }
                    paint.setColor(borderColor);
                    if (portrait) {
                        for (float a = area.left; a < area.right + angle; a += seperation) {
                            canvas.drawLine(a, area.top, a - angle, area.bottom, paint);
                            canvas.drawLine(a, area.bottom, a - angle, area.top, paint); } }
                    else {
                        for (float b = area.top; b < area.bottom + angle; b += seperation) {
                            canvas.drawLine(area.left, b, area.right, b - angle, paint);
                            canvas.drawLine(area.right, b, area.left, b - angle, paint); } }
                }
               	// restore drops the outside-only clip, so the instant shadow below can cover the
               	// whole cell. It fades from 0xDD grey at the left, bottom and right edges over
               	// shadow * frameSize / 600 and is multiplied on; the top edge gets none.
               	canvas.restore();
            	if (frameFlags.contains("instant")) {
                    Paint shadowPaint = new Paint();
                    Shader shader = new LinearGradient(area.left, 0, area.left + shadow * frameSize / 600, 0, 0xFFDDDDDD, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                    shader = new ComposeShader(shader, new LinearGradient(0, area.bottom - 1, 0, area.bottom - shadow * frameSize / 600 - 1, 0xFFDDDDDD, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.DARKEN);
                    shader = new ComposeShader(shader, new LinearGradient(area.right - 1, 0, area.right - shadow * frameSize / 600 - 1, 0, 0xFFDDDDDD, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.DARKEN);
                    shadowPaint.setShader(shader);
                    shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    Thread.yield();
                    canvas.drawPaint(shadowPaint);
                }
            }
            
            // draw sprocket holes
            if (frameFlags.contains("holes")) {
                // The origin moves to the cell's top left. In portrait the drawing turns 90
                // degrees about (width / 2, width / 2), so rows of holes still run along the film.
                // holesDistance is the cell's extent across the film, where the second row is
                // mirrored.
                float canvasWidth = area.width(), canvasHeight = area.height();
                Matrix matrix = new Matrix();
                matrix.setTranslate(area.left, area.top);
                float holesDistance;
                if (portrait) {
                    matrix.preRotate(90, canvasWidth / 2, canvasWidth / 2);
                    holesDistance = area.width(); }
                else holesDistance = canvasHeight;
                canvas.setMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1);
                if (frameFlags.contains("black")) paint.setColor(0xFFFFFFFF);
                else paint.setColor(0xFF000000);
                // single is an eighth of the film length, and holes centred at 0.5 to 8.5 singles
                // give nine per row, the last partly outside the cell. Each hole is 0.42 single
                // wide and spans 0.42 to 1.01 single in from its edge.
                float single = frameSize / 8;
                float offset = 0.21f * single, top = 0.42f * single, heightCorrection = 1.01f * single, radius = 0.1f * single;
                for (float a = 0.5f; a < 9; a += 1) {
                	canvas.drawRoundRect(new RectF(a * single - offset, top, a * single + offset, heightCorrection), radius, radius, paint);
                	canvas.drawRoundRect(new RectF(a * single - offset, holesDistance - heightCorrection, a * single + offset, holesDistance - top), radius, radius, paint); }
                // The second pass is scaled by 1.01 about a random point inside the bitmap, so its
                // tinted copies sit slightly off the holes. On black film they are screened once;
                // on light film 13 copies are multiplied, shifted by up to 6 * 0.005 frameSize
                // either way, with the widest stroke in the middle.
                matrix.postScale(1.01f, 1.01f, width * 1f * shotRandom.nextFloat(), height * 1f * shotRandom.nextFloat());
                canvas.setMatrix(matrix);
                if (frameFlags.contains("black")) {
                    paint.setColor(0xFF7F3F1F);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    for (float a = 0.5f; a < 9; a += 1) {
                        canvas.drawRoundRect(new RectF(a * single - offset, top, a * single + offset, heightCorrection), radius, radius, paint);
                        canvas.drawRoundRect(new RectF(a * single - offset, holesDistance - heightCorrection, a * single + offset, holesDistance - top), radius, radius, paint); } }
                else {
                    paint.setColor(0xFFFFF7EF);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                    for (int a = -6; a < 7; a++) {
                        paint.setStrokeWidth(0.005f * frameSize * (6 - Math.abs(a)));
                        float margin = a * frameSize * 0.005f;
                        for (float b = -0.5f; b < 9; b += 1) {
                            canvas.drawRoundRect(new RectF(b * single + margin - offset, top, b * single + margin + offset, heightCorrection), radius, radius, paint);
                            canvas.drawRoundRect(new RectF(b * single + margin - offset, holesDistance - heightCorrection, b * single + margin + offset, holesDistance - top), radius, radius + margin, paint); } } }
                canvas.setMatrix(new Matrix()); }
            // Frame numbers are laid out on the same turned grid as the holes; without holes the
            // text is three quarters as tall.
            if (frameFlags.contains("numbers")) {
                float canvasWidth = area.width(), canvasHeight = area.height();
                Matrix matrix = new Matrix();
                matrix.setTranslate(area.left, area.top);
                float numbersDistance;
                if (portrait) {
                    matrix.preRotate(90, canvasWidth / 2, canvasWidth / 2);
                    numbersDistance = area.width(); }
                else numbersDistance = canvasHeight;
                canvas.setMatrix(matrix);
                float single = frameSize / 8;
                float textHeight = 0.42f * single;
                float margin = single * 0.1f;
                if (!frameFlags.contains("holes")) textHeight *= 0.75f;
                // The frame count starts at the slot number and rises by one per row of the media
                // query, wrapping after 24 and moving rolls on by 3 modulo 8 (3, 6, 1, 4, 7, 2, 5,
                // 0). From 1, thirty rows end at frame 7 with rolls 3. If the query fails the
                // start values stay.
                int frameInRoll = 1; if (bundle.containsKey("strip")) frameInRoll = bundle.getInt("strip"); else if (bundle.containsKey("grid")) frameInRoll = bundle.getInt("grid");
                // count the gallery images to find this frame's number and the roll offset
                int rolls = 0;
                try {
                    Cursor cursor = context.getContentResolver().query(getMediaUri(bundle.getString("filename")), new String[] {}, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) { frameInRoll++; if (frameInRoll > 24) { frameInRoll = 1; rolls += 3; if (rolls > 7) rolls -= 8; } cursor.moveToNext(); }
                    cursor.close(); }
                catch (Exception e) { }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(0xD2FFBF00);
                paint.setTextSize(0.7f * textHeight);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(0.01f * single);
        		// rolls shifts all marks left by whole singles. The frame number is drawn on both
        		// edges, its "A" copy 4 singles on, a right-pointing triangle of three lines just
        		// before it, and the next frame 8 singles on unless this is frame 24.
        		canvas.drawText("" + frameInRoll, (0f - rolls) * single + margin, 0.75f * textHeight, paint);
        		canvas.drawText("" + frameInRoll, (0f - rolls) * single + margin, numbersDistance - 0.25f * textHeight, paint);
        		canvas.drawText("" + frameInRoll + "A", (4f - rolls) * single + margin, numbersDistance - 0.25f * textHeight, paint);
        		paint.setStrokeWidth(0.04f * single);
        		canvas.drawLine((3.2f - rolls) * single, numbersDistance - 0.25f * textHeight, (3.9f - rolls) * single, numbersDistance - 0.5f * textHeight, paint);
	            canvas.drawLine((3.2f - rolls) * single, numbersDistance - 0.75f * textHeight, (3.9f - rolls) * single, numbersDistance - 0.5f * textHeight, paint);
	            canvas.drawLine((3.2f - rolls) * single, numbersDistance - 0.75f * textHeight, (3.2f - rolls) * single, numbersDistance - 0.25f * textHeight, paint);
                if (frameInRoll < 24) {
                    paint.setStrokeWidth(0.01f * single);
	                canvas.drawText("" + (frameInRoll + 1), (8f - rolls) * single + margin, 0.75f * textHeight, paint);
	        		canvas.drawText("" + (frameInRoll + 1), (8f - rolls) * single + margin, numbersDistance - 0.25f * textHeight, paint);
	        		canvas.drawText("" + (frameInRoll + 1) + "A", (12f - rolls) * single + margin, numbersDistance - 0.25f * textHeight, paint);
	        		paint.setStrokeWidth(0.04f * single);
	        		canvas.drawLine(single * (11.2f - rolls), numbersDistance - 0.25f * textHeight, single * (11.9f - rolls), numbersDistance - 0.5f * textHeight, paint);
		            canvas.drawLine(single * (11.2f - rolls), numbersDistance - 0.75f * textHeight, single * (11.9f - rolls), numbersDistance - 0.5f * textHeight, paint);
		            canvas.drawLine(single * (11.2f - rolls), numbersDistance - 0.75f * textHeight, single * (11.2f - rolls), numbersDistance - 0.25f * textHeight, paint); }
                canvas.setMatrix(new Matrix()); }
            //draw desaturated scratches
            if (frameFlags.contains("rough")) {
            	// Edge scratches from randomGradient are joined with LIGHTEN and multiplied with
            	// grain. Another LIGHTEN of fades that go from black frameSize / 10 inside the
            	// edges to white at them is screened over that. The filter of 5x - 767 passes only
            	// levels above about 153, so just the bright streaks screen onto the photo.
            	Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                // With "scratch" as well, the rough layer is tinted by taking red at 4x - 511 and
                // green at 2x - 255 and dropping blue; the plain grey scratch layer below is added
                // on top.
                if (frameFlags.contains("scratch")) paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 4, 0, 0, 0, -511, 0, 2, 0, 0, -255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255 }));
                    else paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 5, 0, 0, 0, -767, 0, 5, 0, 0, -767, 0, 0, 5, 0, -767, 0, 0, 0, 0, 255 }));
                float length = frameSize / 10;
                Shader shader1 = randomGradient(slotRandom, area.left, area.top, area.left, area.bottom);
        		shader1 = new ComposeShader(shader1, randomGradient(slotRandom, area.left + length, area.top, area.left, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader2 = randomGradient(slotRandom, area.left, area.top, area.right, area.top);
        		shader2 = new ComposeShader(shader2, randomGradient(slotRandom, area.left, area.top + length, area.left, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader3 = randomGradient(slotRandom, area.left, area.top, area.left, area.bottom);
                shader3 = new ComposeShader(shader3, randomGradient(slotRandom, area.right - length, area.top, area.right, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader4 = randomGradient(slotRandom, area.left, area.bottom, area.right, area.bottom);
                shader4 = new ComposeShader(shader4, randomGradient(slotRandom, area.left, area.bottom - length, area.left, area.bottom), PorterDuff.Mode.MULTIPLY);
        		Shader shader = new ComposeShader(shader1, shader2, PorterDuff.Mode.LIGHTEN);
        		shader = new ComposeShader(shader, shader3, PorterDuff.Mode.LIGHTEN);
        		shader = new ComposeShader(shader, shader4, PorterDuff.Mode.LIGHTEN);
        		shader = new ComposeShader(shader, filmGrainShader, PorterDuff.Mode.MULTIPLY);
        		shader1 = new LinearGradient(area.left + length, area.top, area.left, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP);
        		shader1 = new ComposeShader(shader1, new LinearGradient(area.left, area.top + length, area.left, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
        		shader1 = new ComposeShader(shader1, new LinearGradient(area.right - length, area.top, area.right, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
        		shader1 = new ComposeShader(shader1, new LinearGradient(area.left, area.bottom - length, area.left, area.bottom, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
        		shader = new ComposeShader(shader, shader1, PorterDuff.Mode.SCREEN);
                paint.setShader(shader);
                Thread.yield();
                canvas.drawPaint(paint); }
            // Same construction with marks half as long, frameSize / 20. It draws from slotRandom
            // after the rough layer, so the two layers never share patterns.
            if (frameFlags.contains("scratch")) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                paint.setColorFilter(new ColorMatrixColorFilter(new float[] { 5, 0, 0, 0, -767, 0, 5, 0, 0, -767, 0, 0, 5, 0, -767, 0, 0, 0, 0, 255 }));
                float length = frameSize / 20;
                Shader shader1 = randomGradient(slotRandom, area.left, area.top, area.left, area.bottom);
                shader1 = new ComposeShader(shader1, randomGradient(slotRandom, area.left + length, area.top, area.left, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader2 = randomGradient(slotRandom, area.left, area.top, area.right, area.top);
                shader2 = new ComposeShader(shader2, randomGradient(slotRandom, area.left, area.top + length, area.left, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader3 = randomGradient(slotRandom, area.left, area.top, area.left, area.bottom);
                shader3 = new ComposeShader(shader3, randomGradient(slotRandom, area.right - length, area.top, area.right, area.top), PorterDuff.Mode.MULTIPLY);
                Shader shader4 = randomGradient(slotRandom, area.left, area.bottom, area.right, area.bottom);
                shader4 = new ComposeShader(shader4, randomGradient(slotRandom, area.left, area.bottom - length, area.left, area.bottom), PorterDuff.Mode.MULTIPLY);
                Shader shader = new ComposeShader(shader1, shader2, PorterDuff.Mode.LIGHTEN);
                shader = new ComposeShader(shader, shader3, PorterDuff.Mode.LIGHTEN);
                shader = new ComposeShader(shader, shader4, PorterDuff.Mode.LIGHTEN);
                shader = new ComposeShader(shader, filmGrainShader, PorterDuff.Mode.MULTIPLY);
                shader1 = new LinearGradient(area.left + length, area.top, area.left, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                shader1 = new ComposeShader(shader1, new LinearGradient(area.left, area.top + length, area.left, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
                shader1 = new ComposeShader(shader1, new LinearGradient(area.right - length, area.top, area.right, area.top, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
                shader1 = new ComposeShader(shader1, new LinearGradient(area.left, area.bottom - length, area.left, area.bottom, 0xFF000000, 0xFFFFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.LIGHTEN);
                shader = new ComposeShader(shader, shader1, PorterDuff.Mode.SCREEN);
                paint.setShader(shader);
                Thread.yield();
                canvas.drawPaint(paint); }
            // Every step above draws into the decoded bitmap itself, so the returned object is the
            // one the decoder gave.
            VieLog.writeLog("Processed bitmap"); }
        return bitmap;
    }

    // colour matrix rotating the hue by the given number of degrees
    private static ColorMatrix hueMatrix(int degrees) {
        // Turns colours about the grey axis: each row sums to 1 because the three cosines 120
        // degrees apart sum to 0, so greys are unchanged. At 0 it is the identity; at 120, red
        // takes blue, green takes red and blue takes green.
        double angle = Math.toRadians(degrees);
        double angle120 = Math.toRadians(degrees + 120);
        double angle240 = Math.toRadians(degrees + 240);
        return new ColorMatrix(new float[] { (float) (0.6666666666666666 * Math.cos(angle) + 0.3333333333333333),
                (float) (0.6666666666666666 * Math.cos(angle120) + 0.3333333333333333),
                (float) (0.6666666666666666 * Math.cos(angle240) + 0.3333333333333333), 0, 0,
                (float) (0.6666666666666666 * Math.cos(angle240) + 0.3333333333333333),
                (float) (0.6666666666666666 * Math.cos(angle) + 0.3333333333333333),
                (float) (0.6666666666666666 * Math.cos(angle120) + 0.3333333333333333), 0, 0,
                (float) (Math.cos(angle120) * 0.6666666666666666 + 0.3333333333333333),
                (float) (Math.cos(angle240) * 0.6666666666666666 + 0.3333333333333333),
                (float) (Math.cos(angle) * 0.6666666666666666 + 0.3333333333333333), 0, 0, 0, 0, 0, 1, 0 });
    }
    
    private static LinearGradient randomGradient(Random random, float x0, float y0, float x1, float y1) {
    	// Builds a black-to-white gradient of 10 to 19 stops with random spacing and random opaque
    	// greys between. It uses one int draw, steps - 1 float draws and steps - 2 more int draws
    	// from the generator, in that order.
    	int steps = random.nextInt(10) + 10;
    	float positions[] = new float[steps];
    	positions[0] = 0;
    	for (int p = 1; p < steps; p++) positions[p] = positions[p - 1] + random.nextFloat();
    	// Running sums of random gaps are divided by their total, so stops rise from 0 to 1; the
    	// last one is then set to exactly 1 against rounding.
    	for (int p = 1; p < steps; p++) positions[p] /= positions[steps - 1];
    	positions[steps - 1] = 1;
    	int colors[] = new int[steps];
    	// The grey is copied into all three colour bytes; subtracting 2 to the 24th wraps the int
    	// so the alpha byte becomes 0xFF. A draw of 100 gives 0xFF646464.
    	for (int c = 1; c < steps - 1; c++) { colors[c] = (random.nextInt(240) * (256 * 256 + 256 + 1)) - 256 * 256 * 256; }
    	colors[0] = 0xFF000000;
    	colors[steps - 1] = 0xFFFFFFFF;
		return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }
    
    /**
     * With no file name, getMediaUri picks the store by which VIE folder exists.
     */
    public static Uri getContentUri() {
        return getMediaUri(null);
    }

    /**
     * Writes the bitmap as a JPEG at imageFile and inserts a MediaStore row for it, returning the
     * new row's URI.
     */
    static Uri saveToGallery(Context context, Bundle bundle, Bitmap bitmap, String imageFile) throws IOException {
        VieLog.writeLog("Saving processed image to gallery");
    	ContentValues values = new ContentValues();
    	File file = resolveFile(imageFile);
    	File dir = file.getParentFile();
    	String path = dir.toString().toLowerCase();
    	String name = dir.getName();
    	
    	// The bucket id is the hash of the lower-cased folder path, the same formula showGallery
    	// uses for its bucketId. Existing rows whose bucket name matches this folder's name are
    	// first moved to that id; a failed update is ignored.
    	values.put("bucket_id", path.hashCode());
    	values.put("bucket_display_name", name);

        ContentResolver resolver = context.getContentResolver();
        try { resolver.update(getMediaUri(imageFile), values, "LOWER(bucket_display_name)=LOWER(?)", new String[] { name }); } catch (Exception e) {}

    	VieLog.writeLog("Making folder " + dir.getPath());
    	dir.mkdirs();
    	
    	VieLog.writeLog("Saving JPEG to " + file.getPath());
        // writeJpeg closes the stream, so the file is complete when its length is read for "_size"
        // below.
        writeJpeg(bundle, bitmap, new FileOutputStream(file));
    	
        long dateTaken = bundle.getLong("time", System.currentTimeMillis());
    	values.put("title", file.getName());
    	values.put("_display_name", file.getName());
    	values.put("description", "");
    	// The added and modified dates are in seconds and "datetaken" in milliseconds. Both come
    	// from the capture time, or from now when the bundle has none.
    	values.put("date_added", dateTaken / 1000);
    	values.put("datetaken", dateTaken);
    	values.put("date_modified", dateTaken / 1000);
    	values.put("mime_type", "image/jpeg");
    	values.put("orientation", 0);
    	values.put("_size", file.length());
    	// A position of exactly 0, 0 means none, so no location columns are written.
    	if (bundle.getDouble("latitude", 0) != 0 || bundle.getDouble("longitude", 0) != 0) {
	    	values.put("latitude", bundle.getDouble("latitude", 0));
	    	values.put("longitude", bundle.getDouble("longitude", 0)); }
    	values.put("_data", file.toString().toLowerCase());
        VieLog.writeLog("Saved processed image to gallery");
    	return resolver.insert(getMediaUri(imageFile), values);
    }

    /**
     * Maps "/sdcard/..." paths onto the real external storage directory; other paths pass through.
     * The first call while storage is mounted creates /VIE with a .nomedia file and proves it
     * writable. If that fails, or storage is not mounted, and /emmc exists, the path goes to /emmc
     * instead.
     */
    public static File resolveFile(String path) {
    	String externalStorage;
    	File file;
    	Thread.yield();
    	externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
    	if (path.startsWith("/sdcard/")) {
    		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    			if (!externalDirReady) {
	    	    	try {
	                    File outFile = new File(externalStorage + "/VIE");
	                    outFile.mkdirs();
	                    if (!new File(outFile, ".nomedia").exists()) {
	                        try {
	                            FileOutputStream fos = new FileOutputStream(new File(outFile, ".nomedia"));
	                            fos.write("".getBytes());
	                            fos.flush();
	                            fos.close();
	                        } catch (Throwable ignored) {
	                        }
	                    }
	                    // A plain file where the folder should be is deleted and replaced by a
	                    // directory.
	                    if (!outFile.isDirectory())
	                    {
	                        outFile.delete();
	                        outFile.mkdirs();
	                    }
	                    // The test write throws if the folder cannot be written, leaving
	                    // externalDirReady false so the test repeats next time.
	                    FileOutputStream fos = new FileOutputStream(new File(externalStorage + "/VIE/writetest"));
	                    fos.write("test".getBytes());
	                    fos.flush();
	                    fos.close();
	                    new File(externalStorage + "/VIE/writetest").delete();
	                    externalDirReady = true;
			    	}
			    	catch (Throwable ignored) {
				    	externalDirReady = false;
			    	} } }
    		else externalDirReady = false;
    		// String.replace changes every "/sdcard" in the path, so "/sdcard/VIE/a.vie" becomes
    		// externalStorage + "/VIE/a.vie".
    		if (!externalDirReady && new File("/emmc").exists()) file = new File(path.replace("/sdcard", "/emmc"));
			else file = new File(path.replace("/sdcard", externalStorage)); }
    	else file = new File(path);
    	return file;
    }
    
    public static String getImageFolder(Context context) {
        return ensureImageFolder(context, false);
    }

    /**
     * Returns the unresolved "/sdcard/VIE/<package>" path, which callers join with a file name and
     * pass to resolveFile. The folder and its .nomedia file are created on the way.
     */
    private static String ensureImageFolder(Context context, boolean quiet) {
        String folder = "/sdcard/VIE/" + context.getPackageName();
        try {
            resolveFile(folder).mkdirs();
            if (!new File(resolveFile(folder), ".nomedia").exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(resolveFile(folder), ".nomedia"));
                    fos.write("".getBytes());
                    fos.flush();
                    fos.close();
                } catch (Throwable ignored) { } } }
        catch (Throwable ex) { if (!quiet) showError(context, "Error when making image folder: " + ex.toString()); }
        return folder;
    }

    public static void shareImage(Activity activity) {
        VieLog.writeLog("Sharing preview image");
    	// readVieData gives null when saved.vie is missing or unreadable, and that null is what
    	// the thread receives.
    	Bundle bundle = VIE.readVieData(ensureImageFolder(activity, false) + "/saved.vie");
		Thread thread = new PreviewShareThread(activity, bundle);
		thread.start();
    }

    /**
     * Read, change and rewrite of saved.vie, as in every setter below. The class lock keeps two
     * setters from overwriting each other's change; a missing file gives a null bundle and nothing
     * is written, and other errors are ignored.
     */
    public synchronized static void setLocation(Context context, double latitude, double longitude) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    public synchronized static void setUpscale(Context context, float upscale) {
        String folder = ensureImageFolder(context, false);
        try {
            Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putFloat("upscale", upscale);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    /**
     * Resets the stored settings to a 648x488 preview size with no tilt or rotation. Unlike the
     * other setters it has no null check, so a missing saved.vie ends in the catch and is only
     * logged.
     */
    public synchronized static void updateStoredImage(Context context, float zoom, String filter, String border) {
        VieLog.writeLog("Updating stored image");
        String folder = ensureImageFolder(context, false);
        try {
            Bundle bundle = readVieData(folder + "/saved.vie");
            bundle.putInt("width", 648);
            bundle.putInt("height", 488);
            bundle.putFloat("zoom", zoom);
            bundle.putString("filter", filter);
            bundle.putString("frame", border);
            bundle.putFloat("tiltangle", 0f);
            bundle.putFloat("tiltoffset", 0f);
            bundle.putFloat("tiltdepth", 1f);
            bundle.putInt("prerotate", 0);
            bundle.putInt("angle", 0);
            writeVieData(folder + "/saved.vie", bundle); }
        catch (Throwable ignored) { VieLog.writeLog("Error when updating stored image"); }
    }

    public synchronized static void setAngle(Context context, int angle) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putInt("angle", angle);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    /**
     * Only the camera folder tries the system gallery: first filtered to that folder's bucket id,
     * then as a plain image browser. Any other folder, or two failures, opens the app's own
     * gallery activity with the folder and package name.
     */
    public static void showGallery(final Context context, String folder) {
        VieLog.writeLog("Showing gallery");
    	boolean done = false;
        if (folder.equals("/sdcard/DCIM/Camera")) {
    		if (!done) try {
    			VieLog.writeLog("Starting Android gallery");
        		Uri mediaUri = getMediaUri(folder);
                // The bucket id is the hash of the lower-cased resolved path, the same value
                // saveToGallery stores.
                int folderId = resolveFile(folder).getPath().toLowerCase().hashCode();
        		mediaUri = mediaUri.buildUpon().appendQueryParameter("bucketId", "" + folderId).build();
        		Intent intent = new Intent(Intent.ACTION_VIEW, mediaUri);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        		context.startActivity(intent);
        		done = true;
        		VieLog.writeLog("Started Android gallery"); }
        	catch (Exception e) { VieLog.writeLog("Error when starting Android gallery: " + e.toString()); }
    		if (!done) try {
    			VieLog.writeLog("Starting Android gallery");
	    		Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setType("vnd.android.cursor.dir/image");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
	    		done = true;
        		VieLog.writeLog("Started Android gallery"); }
        	catch (Exception e) { VieLog.writeLog("Error when starting Android gallery: " + e.toString()); } }
    	if (!done) {
        	VieLog.writeLog("Starting VIE gallery");
			Intent intent = new Intent("uk.co.tordetra.VIE.GALLERY");
    		intent.setClassName(context.getPackageName(), "uk.co.tordetra.VIE.VIEGallery");
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("folder", folder);
            intent.putExtra("packageName", context.getPackageName());
			context.startActivity(intent);
        	VieLog.writeLog("Started VIE gallery"); }
    }

    public synchronized static void storeImage(Context context, String filter, String border, long time, String filename, File file) {
    	storeImageData(context, filter, border, time, filename, null, file);
    }

    /**
     * Replaces the stored capture with fresh settings at full 2048x1536 size with EXIF on. The old
     * pair is deleted first, so with neither blob nor file the call only clears it. A failure goes
     * to showError, which also deletes whatever was written.
     */
    private synchronized static void storeImageData(Context context, String filter, String border, long time, String filename, byte[] blob, File file) {
        VieLog.writeLog("Storing image");
        String folder = ensureImageFolder(context, false);
        try { resolveFile(folder + "/saved.vie").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/saved.jpg").delete(); } catch (Throwable ignored) { }
        if (blob == null && file == null) return;
        try {
	        Bundle bundle = new Bundle();
	        bundle.putInt("width", 2048);
	        bundle.putInt("height", 1536);
	        bundle.putFloat("zoom", 1f);
	        bundle.putString("filter", filter);
	        bundle.putString("frame", border);
	        bundle.putFloat("tiltangle", 0f);
	        bundle.putFloat("tiltoffset", 0f);
	        bundle.putFloat("tiltdepth", 1f);
	        bundle.putInt("prerotate", 0);
	        bundle.putInt("angle", 0);
            bundle.putString("filename", filename);
            bundle.putLong("time", time);
            bundle.putBoolean("exif", true);
            // Same Parcel format as writeVieData and readBundle.
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
    	    FileOutputStream fos = new FileOutputStream(resolveFile(folder + "/saved.vie"), false);
    	    fos.write(parcel.marshall());
    	    fos.close();
            if (blob != null) {
        	    fos = new FileOutputStream(resolveFile(folder + "/saved.jpg"), false);
        	    fos.write(blob);
        	    fos.close(); }
            else if (file != null) {
                InputStream fis = new FileInputStream(file);
                OutputStream fos2 = new FileOutputStream(resolveFile(folder + "/saved.jpg"), false);
                byte buffer[] = new byte[1024]; int i;
                while ((i = fis.read(buffer)) > 0) fos2.write(buffer, 0, i);
                fis.close(); fos2.close(); }
            VieLog.writeLog("Stored image"); }
        catch (Throwable ex) { showError(context, "Error when storing image: " + ex.toString()); }
        }

    public synchronized static void storeJpegBytes(Context context, String filter, String border, String filename, byte[] blob) {
        storeImageData(context, filter, border, System.currentTimeMillis(), filename, blob, null);
    }
    
    /**
     * Screens a raw image file onto the bitmap row by row. The file must hold exactly width *
     * height * 2 bytes (RGB_565) or * 4 (ARGB_8888): 2048x1536 at 6,291,456 bytes gives 2. Any
     * other length leaves both bitmap and file untouched; on success the raw file is deleted.
     */
    public static void compositeBitmaps(Bitmap bitmap, String rawFile) {
        VieLog.writeLog("Compositing bitmaps");
    	try {
	    	long length = resolveFile(rawFile).length();
	    	int width = bitmap.getWidth();
	    	int height = bitmap.getHeight();
	    	int size = (int) (length / (width * height));
	    	if ((size == 2 || size == 4) && width * height * size == length) {
	            Canvas canvas = new Canvas(bitmap);
	            Bitmap subBitmap;
	            if (size == 2) subBitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.RGB_565);
	            else subBitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
		        Matrix matrix = new Matrix();
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
	            RandomAccessFile rawAccess = new RandomAccessFile(resolveFile(rawFile), "r");
	            FileChannel rawChannel = rawAccess.getChannel();
                for (int i = 0; i < height; i++) {
                    matrix.setTranslate(0, i);
                    // Each row is mapped from offset i * width * size, copied into the one-row
                    // bitmap and screened onto the image at row i.
                    subBitmap.copyPixelsFromBuffer(rawChannel.map(FileChannel.MapMode.READ_ONLY, i * width * size, width * size));
		    		canvas.drawBitmap(subBitmap, matrix, paint); }
                rawChannel.close();
                resolveFile(rawFile).delete(); } }
    	catch (Exception ex) { VieLog.writeLog("Error when compositing bitmaps: " + ex.toString()); }
    }
    
    /**
     * Writes the bitmap as a JPEG at the bundle's "quality", default 95, and closes outputStream
     * on both paths. With "exif" set it compresses to a hidden temp file under /sdcard/VIE, then
     * copies it with the APP1 block inserted; the finally block closes the output and deletes the
     * temp file even when copying fails.
     */
    static void writeJpeg(Bundle bundle, Bitmap bitmap, OutputStream outputStream) throws IOException {
        VieLog.writeLog("Saving processed image as JPEG file");
		if (bundle.getBoolean("exif", false)) {
	        String tempFile = "/sdcard/VIE/." + System.currentTimeMillis() + ".noexif";
		   	try {
		        FileOutputStream tempStream = new FileOutputStream(resolveFile(tempFile));
		        bitmap.compress(Bitmap.CompressFormat.JPEG, bundle.getInt("quality", 95), tempStream);
		        tempStream.close();
		        writeExifMetadata(tempFile, outputStream, bundle.getLong("time", System.currentTimeMillis()), bundle.getDouble("latitude", 0), bundle.getDouble("longitude", 0), bundle.getString("comment")); }
		    finally {
		        try { outputStream.close(); } catch (Exception e) { }
		        try { resolveFile(tempFile).delete(); } catch (Exception e) { } } }
		else { bitmap.compress(Bitmap.CompressFormat.JPEG, bundle.getInt("quality", 95), outputStream); outputStream.close(); }
		VieLog.writeLog("Saved processed image as JPEG file");
    }

    /**
     * Overwrites the file with the bundle's Parcel bytes; readBundle reads them back.
     */
    public synchronized static void writeVieData(String file, Bundle data) throws IOException {
	    Parcel parcel = Parcel.obtain();
	    parcel.writeBundle(data);
	    FileOutputStream fos = new FileOutputStream(resolveFile(file), false);
	    fos.write(parcel.marshall());
	    fos.close();
    }
    
    /**
     * Copies a JPEG and inserts a fixed APP1 block after its first two bytes, plus an optional
     * comment block. The date and, when a position is set, the location are patched into the
     * template at fixed offsets, so the template bytes and these offsets must change together.
     */
    private static void writeExifMetadata(String infile, OutputStream fos, long time, double latitude, double longitude, String comment) throws IOException {
        VieLog.writeLog("Adding EXIF metadata");
    	// A position of exactly 0, 0 is treated as no position and selects the shorter template.
    	boolean geoTags = (latitude != 0 || longitude != 0);
    	
    	// Always 19 bytes, which fill the two date slots in either template.
    	byte[] dateBytes = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(time)).getBytes();
    	byte[] exifSegment;
    	
    	if (geoTags) {
    	    VieLog.writeLog("Adding geotag data");
	    	// APP1 segment with make, model, date/time and GPS entries
	    	exifSegment = new byte[] { -1, -31, 1, 74, 69, 120, 105, 102, 0, 0, 77, 77, 0, 42, 0, 0, 0, 8, 0, 4, 1, 15, 0, 2, 0, 0,
                    0, 9, 0, 0, 0, 62, 1, 16, 0, 2, 0, 0, 0, 21, 0, 0, 0, 72, -121, 105, 0, 4, 0, 0, 0, 1, 0, 0, 0, 94,
                    -120, 37, 0, 4, 0, 0, 0, 1, 0, 0, 0, -80, 0, 0, 0, 0, 86, 105, 103, 110, 101, 116, 116, 101, 0, 0,
                    86, 105, 103, 110, 101, 116, 116, 101, 32, 102, 111, 114, 32, 65, 110, 100, 114, 111, 105, 100, 0,
                    0, 0, 3, -112, 0, 0, 7, 0, 0, 0, 4, 48, 50, 50, 48, -112, 3, 0, 2, 0, 0, 0, 20, 0, 0, 0, -120, -112,
                    4, 0, 2, 0, 0, 0, 20, 0, 0, 0, -100, 0, 0, 0, 0, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120,
                    120, 120, 120, 120, 120, 120, 120, 120, 120, 0, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120,
                    120, 120, 120, 120, 120, 120, 120, 120, 120, 0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 3, 2, 2, 0, 0, 0, 1, 0,
                    2, 0, 0, 0, 2, 120, 0, 0, 0, 0, 2, 0, 5, 0, 0, 0, 3, 0, 0, 1, 10, 0, 3, 0, 2, 0, 0, 0, 2, 120, 0, 0,
                    0, 0, 4, 0, 5, 0, 0, 0, 3, 0, 0, 1, 34, 0, 5, 0, 1, 0, 0, 0, 1, 120, 0, 0, 0, 0, 6, 0, 5, 0, 0, 0,
                    1, 0, 0, 1, 58, 0, 0, 0, 0, 0, 0, 0, 120, 0, 0, 0, 1, 0, 0, 0, 120, 0, 0, 0, 1, 0, 0, 120, 120, 0,
                    0, 0, 100, 0, 0, 0, 120, 0, 0, 0, 1, 0, 0, 0, 120, 0, 0, 0, 1, 0, 0, 120, 120, 0, 0, 0, 100, 0, 0,
                    120, 120, 0, 0, 0, 1 };

	        // original and digitised date/time
	        for (int m = 0; m < 19; m++) { exifSegment[m + 146] = dateBytes[m]; exifSegment[m + 166] = dateBytes[m]; }

	        // latitude and longitude references
	        if (latitude < 0) {
	        	// A negative latitude sets one reference byte and a non-negative one the other;
	        	// the value is made positive because only its size is written.
	        	exifSegment[208] = 83;
	            latitude = 0 - latitude; }
	        else exifSegment[208] = 78;
	        if (longitude < 0) {
	        	exifSegment[232] = 87;
	            longitude = 0 - longitude; }
	        else exifSegment[232] = 69;
	        
	        exifSegment[256] = 0;
	        // latitude degrees, minutes and fraction
	        exifSegment[279] = (byte) (int) latitude;
	        // Degrees, minutes and fraction bytes come from peeling off whole parts: 51.5 writes
	        // 51, then 0.5 * 60 = 30, then 0 and 0. The (byte) casts keep the low eight bits, so
	        // 170 degrees is stored as -86 with the same bit pattern.
	        latitude -= (int) latitude;
	        latitude *= 60;
	        exifSegment[287] = (byte) (int) latitude;
	        latitude -= (int) latitude;
	        latitude *= 23.4375;
	        exifSegment[294] = (byte) (int) latitude;
	        latitude -= (int) latitude;
	        latitude *= 256;
	        exifSegment[295] = (byte) (int) latitude;
	        
	        // longitude degrees, minutes and fraction
	        exifSegment[303] = (byte) (int) longitude;
	        // Same steps for longitude, at its own offsets.
	        longitude -= (int) longitude;
	        longitude *= 60;
	        exifSegment[311] = (byte) (int) longitude;
	        longitude -= (int) longitude;
	        longitude *= 23.4375;
	        exifSegment[318] = (byte) (int) longitude;
	        longitude -= (int) longitude;
	        longitude *= 256;
	        exifSegment[319] = (byte) (int) longitude;
	        exifSegment[326] = 0;
	        exifSegment[327] = 0;
	    }
	    else {
	    	// APP1 segment with make, model and date/time entries
	    	exifSegment = new byte[] { -1, -31, 0, -84, 69, 120, 105, 102, 0, 0, 77, 77, 0, 42, 0, 0, 0, 8, 0, 3, 1, 15, 0, 2, 0,
                    0, 0, 9, 0, 0, 0, 50, 1, 16, 0, 2, 0, 0, 0, 21, 0, 0, 0, 60, -121, 105, 0, 4, 0, 0, 0, 1, 0, 0, 0,
                    82, 0, 0, 0, 0, 86, 105, 103, 110, 101, 116, 116, 101, 0, 0, 86, 105, 103, 110, 101, 116, 116, 101,
                    32, 102, 111, 114, 32, 65, 110, 100, 114, 111, 105, 100, 0, 0, 0, 3, -112, 0, 0, 7, 0, 0, 0, 4, 48,
                    50, 50, 48, -112, 3, 0, 2, 0, 0, 0, 20, 0, 0, 0, 124, -112, 4, 0, 2, 0, 0, 0, 20, 0, 0, 0, -112, 0,
                    0, 0, 0, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120,
                    120, 0, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120,
                    120, 0 };

	        // original and digitised date/time
	        for (int m = 0; m < 19; m++) { exifSegment[m + 134] = dateBytes[m]; exifSegment[m + 154] = dateBytes[m]; }
	    }
        
        InputStream fis = new FileInputStream(resolveFile(infile));
        byte buffer[] = new byte[8192]; int i;
        // The JPEG's two start bytes are copied first so that APP1, and then the comment, follow
        // them directly.
        fis.read(buffer, 0, 2);
        fos.write(buffer, 0, 2);
        fos.write(exifSegment);
        if (comment != null && !"".equals(comment)) {
            byte[] commentBytes = comment.getBytes();
            fos.write(0xFF);
            fos.write(0xFE);
            // The comment block length is written big-endian and counts the text, the two length
            // bytes and the trailing zero: a 10-byte comment gives 13, written as 0 and 13.
            fos.write((commentBytes.length + 3) / 256);
            fos.write((commentBytes.length + 3) % 256);
            fos.write(commentBytes);
            fos.write(0); }
        while ((i = fis.read(buffer)) > 0) fos.write(buffer, 0, i);
        fis.close();
        fos.close();
        VieLog.writeLog("Added EXIF metadata");
    }

    /**
     * Counts queued jobs; a missing folder makes list() return null, which is caught and gives 0.
     */
    public static int countVieFiles() {
    	int count = 0;
    	try { String list[] = resolveFile("/sdcard/VIE").list();
    	for (int i = 0; i < list.length; i++) { if (list[i].endsWith(".vie")) count++; } }
    	catch (Throwable e) { }
    	return count;
    }
    
    /**
     * Any failure, including a missing or corrupt file, is logged and returned as null.
     */
    public synchronized static Bundle readVieData(String file) {
    	Bundle bundle;
    	try { bundle = readBundle(file); }
    	catch (Throwable ex) { VieLog.writeLog("Error when retrieving VIE data: " + ex.toString()); bundle = null; }
    	return bundle;
    }
    
    public static void returnPreview(Activity activity) {
        VieLog.writeLog("Returning preview image");
		Thread thread = new PreviewReturnThread(activity);
		thread.start();
    }
    
    /**
     * Sets a repeating wake-up alarm that broadcasts to VIEReceiver 5 seconds from now and every
     * 10 seconds after, and also broadcasts once at once. The PendingIntent always has the same
     * intent and request code, so calling again replaces the alarm rather than adding another.
     */
    public synchronized static void scheduleStartAlarm(Context context) {
        Intent intent = new Intent("uk.co.tordetra.VIE.START");
		intent.setClassName(context.getPackageName(), "uk.co.tordetra.VIE.VIEReceiver");
		PendingIntent start = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, 10 * 1000, start);	
		context.sendBroadcast(intent);
    }
    
    public synchronized static void setQuality(Context context, int quality) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putInt("quality", quality);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    public synchronized static void setComposite(Context context, String composite) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                if (composite == null) bundle.remove("composite");
                else bundle.putString("composite", composite);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }
    
    /**
     * Paths under /emmc/ use the "phoneStorage" volume. Otherwise the standard external store is
     * used if /sdcard/VIE exists, else phoneStorage if /emmc/VIE exists, else the external store.
     * These literal paths are tested without resolveFile.
     */
    private static Uri getMediaUri(String filename) {
        return (filename != null && filename.startsWith("/emmc/") ? MediaStore.Images.Media.getContentUri("phoneStorage") : (new File("/sdcard/VIE").exists() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : (new File("/emmc/VIE").exists() ? MediaStore.Images.Media.getContentUri("phoneStorage") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }

    public synchronized static String getStoredFilename(Context context) {
        String folder = ensureImageFolder(context, false);
    	String filename = null;
    	// A missing saved.vie makes readVieData return null, and the NullPointerException is
    	// caught, giving null.
    	try { filename = readVieData(folder + "/saved.vie").getString("filename"); }
    	catch (Throwable ignored) { }
    	return filename;
    }
    
    public synchronized static void setStrip(Context context, int strip) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putInt("strip", strip);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    public synchronized static void setComment(Context context, String comment) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) {
                bundle.putString("comment", comment);
                writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }
    
    private synchronized static Bundle readBundle(String file) throws IOException {
        Parcel parcel = Parcel.obtain();
        // at least the whole file, so that large settings are read in full
        byte buffer[] = new byte[Math.max(4096, (int) resolveFile(file).length())];
        FileInputStream fis = new FileInputStream(resolveFile(file));
	    int bytes = fis.read(buffer);
	    fis.close();
	    parcel.unmarshall(buffer, 0, bytes);
	    // unmarshall leaves the position at the end, so it is rewound before the bundle is read
	    // back.
	    parcel.setDataPosition(0);
	    return parcel.readBundle(); 
    }

    public synchronized static void queueStoredImage(Context context) {
    	queueImage(context, "saved");
    }
    
    public synchronized static void setGrid(Context context, int grid) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) { bundle.putInt("grid", grid); writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }

    public synchronized static void setFilename(Context context, String filename) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) { bundle.putString("filename", filename); writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }
    
    public synchronized static void queueCopyOfStoredImage(Context context) {
    	queueImageCopy(context, "saved");
    }

    public synchronized static void setDouble(Context context, int number) {
        String folder = ensureImageFolder(context, false);
    	try {
    	    Bundle bundle = readVieData(folder + "/saved.vie");
            if (bundle != null) { bundle.putInt("double", number); writeVieData(folder + "/saved.vie", bundle); } }
        catch (Throwable ignored) { }
    }
    
    // Jobs are named, and run, in the order they were queued; the jobs of a composite can be queued
    // within one millisecond, so each takes the next millisecond not yet taken.
    private static long lastQueueTime = 0;

    /**
     * Copies saved.vie rather than moving it, so later slots of a composite can still read it. The
     * named JPEG is moved, not copied, and is gone from the folder afterwards. Both take the name
     * "." plus the job time, such as ".1001.vie", which onStart sorts on.
     */
    public synchronized static void queueImage(Context context, String prefix) {
        VieLog.writeLog("Queuing stored image for processing");
        String folder = ensureImageFolder(context, false);
        try {
    	    InputStream fis = new FileInputStream(resolveFile(folder + "/saved.vie"));
    	    OutputStream fos = new FileOutputStream(resolveFile(folder + "/queued.vie"));
            byte buffer[] = new byte[1024]; int i;
            while ((i = fis.read(buffer)) > 0) { fos.write(buffer, 0, i); }
            fis.close(); fos.close();
            // If two jobs are queued in the same millisecond 1000, the first is named 1000 and the
            // second 1001.
            String timestamp = "." + (lastQueueTime = Math.max(lastQueueTime + 1, System.currentTimeMillis()));
            resolveFile(folder + "/queued.vie").renameTo(resolveFile("/sdcard/VIE/" + timestamp + ".vie"));
            resolveFile(folder + "/" + prefix + ".jpg").renameTo(resolveFile("/sdcard/VIE/" + timestamp + ".jpg"));
            scheduleStartAlarm(context);
            VieLog.writeLog("Queued stored image for processing"); }
        catch (Throwable ex) { showError(context, "Error when queueing stored image for procesing: " + ex.toString()); }
    }

    public synchronized static void discardStoredImage(Context context) {
        VieLog.writeLog("Discarding stored image");
        // Quiet, because showError calls this method and a folder failure must not call showError
        // again.
        String folder = ensureImageFolder(context, true);
        try { resolveFile(folder + "/saved.vie").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/saved.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/strip1.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/strip2.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/strip3.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/strip4.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/grid1.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/grid2.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/grid3.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/grid4.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/double1.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/double2.jpg").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/queued.vie").delete(); } catch (Throwable ignored) { }
        try { resolveFile(folder + "/queued.jpg").delete(); } catch (Throwable ignored) { }
        VieLog.writeLog("Discarded stored image");
    }

    /**
     * Copies both files, so the stored capture stays in place after queueing; the JPEG goes
     * through queued.jpg so the final rename happens in one step.
     */
    public synchronized static void queueImageCopy(Context context, String prefix) {
        VieLog.writeLog("Queueing copy of stored image for processing");
        String folder = ensureImageFolder(context, false);
        try {
    	    InputStream fis = new FileInputStream(resolveFile(folder + "/" + prefix + ".jpg"));
    	    OutputStream fos = new FileOutputStream(resolveFile(folder + "/queued.jpg"));
            byte buffer[] = new byte[1024]; int i;
            while ((i = fis.read(buffer)) > 0) { fos.write(buffer, 0, i); }
            fis.close(); fos.close();
            fis = new FileInputStream(resolveFile(folder + "/saved.vie"));
            fos = new FileOutputStream(resolveFile(folder + "/queued.vie"));
            while ((i = fis.read(buffer)) > 0) { fos.write(buffer, 0, i); }
            fis.close(); fos.close();
            String timestamp = "." + (lastQueueTime = Math.max(lastQueueTime + 1, System.currentTimeMillis()));
            resolveFile(folder + "/queued.vie").renameTo(resolveFile("/sdcard/VIE/" + timestamp + ".vie"));
            resolveFile(folder + "/queued.jpg").renameTo(resolveFile("/sdcard/VIE/" + timestamp + ".jpg"));
            scheduleStartAlarm(context);
            VieLog.writeLog("Queued copy of stored image for processing"); }
        catch (Throwable ex) { showError(context, "Error when queueing copy of stored image for processing: " + ex.toString()); }
    }

    /**
     * Moves saved.jpg to the slot's name, such as "grid2.jpg", leaving saved.jpg free for the next
     * capture while saved.vie stays shared.
     */
    public static void prepareForSlot(Context context, String slot) {
        VieLog.writeLog("Preparing stored image for strip/grid/double");
        resolveFile(ensureImageFolder(context, false) + "/saved.jpg").renameTo(resolveFile(ensureImageFolder(context, false) + "/" + slot + ".jpg"));
        VieLog.writeLog("Prepared stored image for strip/grid/double");
    }

    public synchronized static boolean hasStoredImage(Context context) {
        String folder = ensureImageFolder(context, false);
    	return resolveFile(folder + "/saved.vie").exists() && resolveFile(folder + "/saved.jpg").exists();
    }

    /**
     * Only the image bounds are decoded; a missing or unreadable file gives false.
     */
    public synchronized static boolean isPortrait(Context context) {
    	try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(resolveFile(ensureImageFolder(context, false) + "/saved.jpg").getPath(), options);
			return options.outHeight > options.outWidth; }
        catch (Throwable ignored) { }
    	return false;
    }

    /**
     * "double" needs slots 1 and 2; any other operation, such as "strip" or "grid", needs slots 1
     * to 4. Both also need saved.vie.
     */
    public synchronized static boolean hasAllSlots(Context context, String operation) {
        String folder = ensureImageFolder(context, false);
    	return "double".equals(operation) ? resolveFile(folder + "/saved.vie").exists() && resolveFile(folder + "/" + operation + "1.jpg").exists() && resolveFile(folder + "/" + operation + "2.jpg").exists() : resolveFile(folder + "/saved.vie").exists() && resolveFile(folder + "/" + operation + "1.jpg").exists() && resolveFile(folder + "/" + operation + "2.jpg").exists() && resolveFile(folder + "/" + operation + "3.jpg").exists() && resolveFile(folder + "/" + operation + "4.jpg").exists();
    }

    /**
     * Logs, deletes the stored capture, and opens the error activity with the message prefixed by
     * the package suffix and the log tag.
     */
    public static void showError(Context context, String error) {
        VieLog.writeLog(error);
        discardStoredImage(context);
		Intent intent = new Intent("uk.co.tordetra.VIE.ERROR");
		intent.setClassName(context.getPackageName(), "uk.co.tordetra.VIE.VIEError");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageId = "VIE";
        try { packageId = context.getPackageName().replace("uk.co.tordetra.", ""); }
        catch (Exception ex) { }
		intent.putExtra("error", packageId + "." + VieLog.getTag() + ": " + error);
		context.startActivity(intent);
    }
    
    /**
     * Leaves the foreground through stopForeground found by reflection. If that fails, it cancels
     * notification 1, the id onStart posts, and calls setForeground(false). The wake lock is then
     * released, and an exception, for example when it is not held, is ignored.
     */
    final void stopBackgroundWork() {
	    try {
	        Method stopForegroundMethod = getClass().getMethod("stopForeground", new Class[] { Integer.TYPE });
	        stopForegroundMethod.invoke(this, Integer.valueOf(STOP_FOREGROUND_REMOVE));
        }
	    catch (Throwable t) {
		    try {
		    	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    	notificationManager.cancel(1);
			    setForeground(false);
		    }
		    catch (Throwable ignored) { }
	    }
	    try { wakeLock.release(); } catch (Exception e) { }
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        VieLog.setTag("VIE");
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VIE");
		// Drops the priority of the calling thread to the lowest level.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        service = this;
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		// MediaStore rows whose file path lies in a "thumbs" folder under /VIE are deleted first;
		// any error is ignored.
		try {
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(getMediaUri(null), new String[] { "_id" }, "_data LIKE '%/VIE/%/thumbs/%'", null, null);
            for (int c = 0; c < cur.getCount(); c++) {
                cur.moveToPosition(c);
                cr.delete(Uri.withAppendedPath(getMediaUri(null), cur.getString(0)), null, null); }
            cur.close();
        }
        catch (Exception e) { }
    	int imgCount = 0;
    	// "9" is a sentinel above every job name, since names start with "." which sorts before
    	// "9". The smallest ".vie" name wins, so with equal digit counts the oldest job runs
    	// first. The extension is removed to give the base name ProcessTask gets.
    	String nextImage = "9";
    	try {
    		String files[] = VIE.resolveFile("/sdcard/VIE").list();
    		for (int i = 0; i < files.length; i++) {
    			if (files[i].endsWith(".vie")) { imgCount++;
    				if (files[i].compareTo(nextImage) < 0) nextImage = files[i].replace(".vie", ""); } } }
    	catch (Exception ex) { VieLog.writeLog("Error when finding files to process: " + ex.toString()); }
    	nextImage = "/sdcard/VIE/" + nextImage;
    	// No job found: leave the foreground, stop and end the whole process.
    	if ("/sdcard/VIE/9".equals(nextImage)) { stopBackgroundWork(); stopSelf(); System.exit(0); }
        else {
	    	VieLog.writeLog("VIE background task started");
			Intent notificationIntent = new Intent();
			int icon = getResources().getIdentifier("vie", "drawable", getPackageName());
			// The notification shows the number of queued jobs and cannot be cleared by the user
			// while the work runs.
			Notification notification = new Notification(icon, "VIE is processing photos", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, 0);
			if (imgCount == 1) notification.setLatestEventInfo(this, "VIE is processing 1 photo", "Your photo will be available shortly.", contentIntent);
			else notification.setLatestEventInfo(this, "VIE is processing " + imgCount + " photos", "Your photos will be available shortly.", contentIntent);
			notification.number = imgCount;
	    	// startForeground is found by reflection; if that fails, setForeground(true) and
	    	// posting notification 1 directly take its place.
	    	try { Method startForegroundMethod = getClass().getMethod("startForeground", new Class[] { Integer.TYPE, Notification.class });
	    		startForegroundMethod.invoke(this, new Object[] { Integer.valueOf(1), notification }); }
	    	catch (Throwable t) { try { setForeground(true); ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification); } catch (Throwable ignored) { } }
	    	try { wakeLock.acquire(); } catch (Exception e) { }
	        // Only the first start in a process launches ProcessTask; later starts only refresh
	        // the notification and wake lock.
	        if (taskStarted == false) {
		        taskStarted = true;
				ProcessTask processTask = new ProcessTask(this);
				processTask.baseName = nextImage;
				processTask.start(); } }
	}
}

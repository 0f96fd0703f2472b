package uk.co.tordetra.VIE;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class JpegBitmapDecoder
{
	/**
	 * Decode a JPEG file and scale it down by a power of 2 so it's no larger than the specified height and width.
	 */
	public static synchronized Bitmap decodeScaledJpeg(final File f, final int width, final int height,
													   final boolean cropToFit, final boolean fitToBounds, final float scaleFactor,
													   final RectF bitmapRect, final RectF visibleRect,
													   final RectF clipRect,
													   final boolean rotateTo90,
													   final boolean portrait)
	{
		final String path = f.getAbsolutePath();
		
		//	Profiling
		final long startMemory=Runtime.getRuntime().totalMemory();
		VieLog.writeLog("Decoding JPEG; free memory: "+(Runtime.getRuntime().maxMemory() - startMemory));

		final boolean cropOrFit = (cropToFit) || (fitToBounds);

		final Matrix bitmapMatrix  = new Matrix();
		final Matrix rectMatrix = new Matrix();
		final Paint paint          = new Paint();
		final Canvas canvas        = new Canvas();

		//	Get an exclusive lock on the scratch file - it's only one shared resource amongst all the instances.
		FileLock lock=null;
		FileChannel auxStorageFile=null;
		try
		{
			// The scratch file is one resource shared by every caller. The exclusive FileLock
			// keeps other processes off it, while synchronized only serialises threads in this
			// JVM.
			auxStorageFile = new RandomAccessFile(VIE.resolveFile("/sdcard/VIE/scratch"), "rw").getChannel();		//	32MB needed
			lock = auxStorageFile.lock();
			// Bands are appended from offset 0, so the whole output must fit in this mapping:
			// 31,961,088 bytes holds 7,990,272 pixels at 4 bytes each, or twice that at 2.
			final MappedByteBuffer auxStorageBuffer = auxStorageFile.map(FileChannel.MapMode.READ_WRITE,0, 31961088L);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This decode reads only the header to fill outWidth/outHeight, and no pixels are
			// allocated.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1;
			Thread.yield();
			BitmapFactory.decodeFile(path, options);
		
			if ((options.outHeight == 0) || (options.outWidth == 0))
			{
				//	Invalid image
				VieLog.writeLog("Failed to decode JPEG; height and/or width = 0");
				return null;
			}
			
			//	Portrait image: swap the dimensions so that width >= height
			boolean rotate = false;
			if ((options.outHeight) > (options.outWidth))
			{
				rotate = true;
				// This swaps without a temporary. Example: w=600, h=800 gives w=1400, then h=600,
				// then w=800.
				options.outWidth += options.outHeight;
				options.outHeight = options.outWidth - options.outHeight;
				options.outWidth -= options.outHeight;
			}
						
			//	Choose a power-of-two sample size that fits the requested bounds
			boolean using16BPP=false;
			options.inPreferredConfig = Config.ARGB_8888;
			options.inDither = true;
			options.inSampleSize = 1;
			// If the bitmap and visible rects differ, each side must fit its own bound. Otherwise
			// only the pixel count must fit the area, so one side may stay larger. Example:
			// 4000x1000 into 1000x1000 gives 4 here but 2 below.
			if ((bitmapRect.left != visibleRect.left) ||
				(bitmapRect.top != visibleRect.top) ||
				(bitmapRect.right != visibleRect.right) ||
				(bitmapRect.bottom != visibleRect.bottom))
				while (    ((options.outHeight/options.inSampleSize) > height)
						|| ((options.outWidth/options.inSampleSize) > width))
					options.inSampleSize *= 2;
			else
				while (((options.outHeight*options.outWidth)/(options.inSampleSize*options.inSampleSize)) > (height*width))
					options.inSampleSize *= 2;
			
			options.inJustDecodeBounds = false;
		
			//	Now actually decode the JPG. 
			//	On failure retry after a garbage collection, then at 16bpp, then at 32bpp with double the sample size, then at 16bpp
			Bitmap bitmapNeedsCropping;
			// Each rung catches Throwable so that OutOfMemoryError moves on to the next fallback.
			// Every path breaks or returns, so the loop body runs once.
			for (;;)
			{
				try
				{
					//	Try decoding it
					Thread.yield();
					bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
					if (bitmapNeedsCropping == null)
						throw new Exception();
					
					//	OK
					break;
				}
				catch (final Throwable e)
				{
					try
					{
						//	Call the garbage collector and try again
						System.gc();
						Thread.yield();
						bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
						if (bitmapNeedsCropping == null)
							throw new Exception();
						
						//	OK
						break;
					}
					catch (final Throwable e2)
					{
						
						//	If we can't get 32bpp at this resolution, try down converting to 16bpp and retrying
						try
						{
							VieLog.writeLog("Switching to 16bpp");
							using16BPP = true;
							options.inPreferredConfig = Config.RGB_565;
							System.gc();
							Thread.yield();
							bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
							if (bitmapNeedsCropping == null)
							{
								VieLog.writeLog("Failed to decode JPEG; decodeFile returned null");
								return null;
							}
							
							break;
						}
						catch (final Throwable e3)
						{
							//	Go back to 32bpp with double the sample size
							try
							{
								using16BPP = false;
								VieLog.writeLog("Switching to 32bpp quarter res");
								options.inPreferredConfig = Config.ARGB_8888;
								// Doubling the sample size quarters the pixel count.
								options.inSampleSize *= 2;
								System.gc();
								Thread.yield();
								bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
								if (bitmapNeedsCropping == null)
								{
									VieLog.writeLog("Failed to decode JPEG; decodeFile returned null");
									return null;
								}
								
								break;
							}
							catch (final Throwable e5)
							{
								//	Last attempt: 16bpp at the reduced resolution
								VieLog.writeLog("Switching to 16bpp quarter res");
								using16BPP = true;
								options.inPreferredConfig = Config.RGB_565;
								System.gc();
								Thread.yield();
								bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
								if (bitmapNeedsCropping == null)
								{
									VieLog.writeLog("Failed to decode JPEG; decodeFile returned null");
									return null;
								}
								
								break;
							}
						}
					}
				}
			}
			
			// After a full decode BitmapFactory overwrites outWidth/outHeight with the sampled
			// bitmap's size in the file's own orientation, so the earlier swap no longer holds
			// here.
			final int origWidth = options.outWidth;
			final int origHeight = options.outHeight;
			
			bitmapMatrix.reset();

			if (scaleFactor != 1.0f)
				bitmapMatrix.setScale(scaleFactor, scaleFactor, origWidth/2, origHeight/2);
			
			if (rotate)
			{
				// Rotate the portrait image to match the swapped dimensions
				bitmapMatrix.postRotate(-90, origWidth/2, origWidth/2);
				// This swaps width and height because their sum is temp. Example: 600x800 becomes
				// 800x600.
				final int temp = (origWidth + origHeight);
				options.outHeight = (temp - options.outHeight);
				options.outWidth = (temp - options.outHeight);
			}
			
			
			if (rotateTo90)
			{
				bitmapMatrix.postRotate(90, options.outHeight/2, options.outHeight/2);
				final int temp = (origWidth + origHeight);
				options.outHeight = (temp - options.outHeight);
				options.outWidth = (temp - options.outHeight);
			}
			
			boolean hasVisibleArea=true;

			if (fitToBounds)
			{
				// Scaling by the larger ratio makes the image cover the bounds, and any overflow
				// is cut off by the band buffer.
				final float scaleX = (float)width / (float)options.outWidth;
				final float scaleY = (float)height / (float)options.outHeight;
				if (scaleX > scaleY)
					bitmapMatrix.postScale(scaleX, scaleX, options.outWidth/2, options.outHeight/2);
				else
					bitmapMatrix.postScale(scaleY, scaleY, options.outWidth/2, options.outHeight/2);
			}
			else if (cropOrFit)
			{
				rectMatrix.reset();
				// Only cropToFit reaches here. The caller's rects are mapped into bitmap pixels by
				// the smaller ratio.
				float scaleX = (float)options.outWidth / (float)width;
				float scaleY = (float)options.outHeight / (float)height;
				if (scaleX < scaleY)
				{
					//	Stretch to fill horizontal plane
					rectMatrix.setScale(scaleX, scaleX, 0,0);
				}
				else
				{
					rectMatrix.setScale(scaleY, scaleY, 0,0);
				}

				rectMatrix.mapRect(bitmapRect);
				rectMatrix.mapRect(visibleRect);
				rectMatrix.mapRect(clipRect);

			}
			else
			{
				//	Set the bounds
                if (portrait)
                {
                    // Width and height are exchanged here to match the 90 degree rotation applied
                    // before drawing.
                    bitmapRect.left = 0-options.outHeight/2.0f;
                    bitmapRect.top = 0-options.outWidth/2.0f;
                    bitmapRect.right = options.outHeight/2.0f;
                    bitmapRect.bottom = options.outWidth/2.0f;
                }
                else
                {
    				bitmapRect.left = 0-options.outWidth/2.0f;
    				bitmapRect.top = 0-options.outHeight/2.0f;
                    bitmapRect.right = options.outWidth/2.0f;
                    bitmapRect.bottom = options.outHeight/2.0f;
                }
				
				visibleRect.left = bitmapRect.left;
				visibleRect.top = bitmapRect.top;
				visibleRect.right = bitmapRect.right;
				visibleRect.bottom = bitmapRect.bottom;
				
				clipRect.left = bitmapRect.left;
				clipRect.top = bitmapRect.top;
				clipRect.right = bitmapRect.right;
				clipRect.bottom = bitmapRect.bottom;
			}
			
			//	Read in the visible portion of the bitmap (after centering/fitting) in blocks, so we can handle the potential for large amounts of
			//	data
			final int construct_width_pixels = (int)visibleRect.width();
			// Bands are construct_width_pixels wide.
			final int construct_height_pixels = (int)visibleRect.height();
			int band_height=8;
			// An empty or inverted visible rect skips rendering and the method returns null.
			if ((construct_width_pixels <= 0) || (construct_height_pixels <= 0))
				hasVisibleArea = false;

			Bitmap construction_buffer = null;
			if (hasVisibleArea)
			{
				auxStorageBuffer.position(0);

				// The band height shrinks from 8 to 4, 2 and 1. Failing that, the source is
				// decoded again at RGB_565 with 8-row bands, and that last allocation is left to
				// throw.
				for (;;)
				{					
					try
					{
						construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
						break;
					}
					catch (final Throwable e)
					{
						System.gc();
						try
						{
							construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
							break;
						}
						catch (final Throwable e2)
						{
							band_height = 4;
							try
							{
								construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
								break;
							}
							catch (final Throwable e3)
							{
								band_height = 2;
								try
								{
									construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
									break;
								}
								catch (final Throwable e4)
								{
									band_height = 1;
									try
									{
										construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
										break;
									}
									catch (final Throwable e5)
									{
										//	Out of memory
										//	If we can't get 32bpp at this resolution, try down converting to 16bpp and retrying
										VieLog.writeLog("Switching to 16bpp");
										using16BPP = true;
										// The source is recycled first so the 16bpp decode can
										// reuse its memory.
										bitmapNeedsCropping.recycle();
										System.gc();
										options.inPreferredConfig = Config.RGB_565;
										// The decode resets outWidth/outHeight, so the sizes swapped above are kept.
										final int swappedWidth = options.outWidth, swappedHeight = options.outHeight;
										bitmapNeedsCropping = BitmapFactory.decodeFile(path, options);
										options.outWidth = swappedWidth;
										options.outHeight = swappedHeight;
										if (bitmapNeedsCropping == null)
										{
											VieLog.writeLog("Failed to decode JPEG; decodeFile returned null");
											return null;
										}
										
										band_height = 8;
										construction_buffer = Bitmap.createBitmap(construct_width_pixels, band_height, options.inPreferredConfig);
										break;
									}
								}
							}
						}
					}
				}
				
				paint.reset();
				if ((fitToBounds) || (scaleFactor != 1.0f))
					paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				
				canvas.setBitmap(construction_buffer);
				
				if (portrait)
				{
					bitmapMatrix.postRotate(90, options.outHeight/2, options.outHeight/2);
					final int temp = (origWidth + origHeight);
					options.outHeight = (temp - options.outHeight);
					options.outWidth = (temp - options.outHeight);
				}
				
				// This moves visibleRect's top-left corner onto the band origin, since the rects
				// are centred on 0,0.
				bitmapMatrix.postTranslate((options.outWidth / -2)-visibleRect.left, (options.outHeight / -2)-visibleRect.top);
				// Each pass redraws the whole source shifted up one band, and copyPixelsToBuffer
				// advances the buffer position. Rows past the last full band land beyond the limit
				// set below.
				for (int y=0;y<construct_height_pixels;y += band_height)
				{
					canvas.drawBitmap(bitmapNeedsCropping, bitmapMatrix, paint);
					
					bitmapMatrix.postTranslate(0, 0-band_height);
					
					construction_buffer.copyPixelsToBuffer(auxStorageBuffer);
				}
				
				
				//	Recycle the buffer
				construction_buffer.recycle();
			}
			else
			{
				VieLog.writeLog("Failed to decode JPEG; height and/or width = 0");
				return null;
			}			

			bitmapNeedsCropping.recycle();

			auxStorageBuffer.position(0);
			// RGB_565 uses 2 bytes per pixel and ARGB_8888 uses 4. Example: 800x600 at 32bpp reads
			// 1,920,000 bytes.
			auxStorageBuffer.limit((using16BPP ? 2:4)*construct_width_pixels*construct_height_pixels);
			Bitmap bitmap = null;
			
			try
			{
				bitmap = Bitmap.createBitmap(construct_width_pixels, construct_height_pixels, options.inPreferredConfig);
			}
			catch (final Throwable e)
			{
				System.gc();
				System.runFinalization();
				System.gc();
				bitmap = Bitmap.createBitmap(construct_width_pixels, construct_height_pixels, options.inPreferredConfig);
			}
			bitmap.copyPixelsFromBuffer(auxStorageBuffer);
			
			//	Mark the auxStorageBuffer back as free
			lock.release();

			//	Convert coords back to be relative to 0,0 rather than original centre
			bitmapRect.left  -= visibleRect.left;
			bitmapRect.right -= visibleRect.left;
			clipRect.left    -= visibleRect.left;
			clipRect.right   -= visibleRect.left;
			
			visibleRect.right -= visibleRect.left;
			visibleRect.left = 0;
			
			bitmapRect.top  -= visibleRect.top;
			bitmapRect.bottom -= visibleRect.top;
			clipRect.top    -= visibleRect.top;
			clipRect.bottom   -= visibleRect.top;
			
			visibleRect.bottom -= visibleRect.top;
			visibleRect.top = 0;
			
			VieLog.writeLog("Decoded JPEG");

			return bitmap;
		}
		catch (final Throwable e)
		{
			// The throw keyword tells the compiler this path ends. Checked exceptions pass through
			// undeclared.
			throw rethrowUnchecked(e);
		}
		finally
		{
			try {
				// Releasing an already released lock has no effect. A null lock, when locking
				// failed, throws here and is ignored.
				lock.release();
			} catch (Throwable e2) {
			// if we don't have a lock, then just continue
			}
			try {
				// Closing the channel closes its file too; a null channel, when opening failed,
				// throws here and is ignored.
				auxStorageFile.close();
			} catch (Throwable e2) {
			}
		}
	
	}

	//	Rethrows any throwable without requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T
	{
		// Erasure makes this cast unchecked, so any Throwable is thrown unchanged.
		throw (T) thrown;
	}
}

/*
 * Shows a grid of photo thumbnails for one folder, listing pending jobs before the folder's own
 * JPEGs, and offers delete and share through a long-press menu. The static instance set in
 * onCreate is read by the thumbnail views and by both static helpers, so onCreate must run before
 * any of them. onCreate fixes the layout sizes; onStart reads the folder from the intent, rebuilds
 * the adapter and starts ThumbnailScanThread.
 */
package uk.co.tordetra.VIE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class VIEGallery extends Activity {
	/**
	 * Most recently created gallery, used as the shared source of sizes, bitmaps and the
	 * ContentResolver.
	 */
	static VIEGallery instance = null;
	Bitmap placeholderBitmap = null;

	private GridView gridView = null;
	String packageName = "uk.co.tordetra.Vignette";
	String folder = "/sdcard/Vignette";
	ArrayAdapter adapter = null;
	
	private int minScreenSize = 0;
	int thumbnailSize = 0;
	int columnWidth = 0;
	int cellWidth = 0;
	int backgroundColor = 0;
	Bitmap blankBitmap = null;
	
	private BroadcastReceiver finishReceiver = null;

	File pendingFile = null;
	/**
	 * Adapter index and media URI of the item whose context menu is open; Share reads selectedUri.
	 */
	int selectedPosition = -1;
	Uri selectedUri = null;
	
    /**
     * Reads the MediaStore orientation column for the URI; a null URI or an empty result gives 0.
     */
    static int getImageRotation(Uri imageUri) {         
        int orientation = 0;
        if (imageUri != null) {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor cursor = instance.getContentResolver().query(imageUri, projection, null, null, null);
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	orientation = cursor.getInt(0);
            }
            cursor.close();
        }
        return orientation; 
    }
    
    /**
     * Finds the media row whose _data matches the path case-insensitively, or inserts a new JPEG
     * row when none does, and returns null when the file does not exist. The inserted _data is
     * lowercased to match how the lookup compares. bucket_id is the hash of the lowercased parent
     * folder path.
     */
    static Uri getImageUri(String path) {
    	Uri uri = null;
    	File file = VIE.resolveFile(path);
    	if (file.exists()) {
    		Cursor cursor = instance.getContentResolver().
    			query(
    					VIE.getContentUri(),
    					new String[] {"_id"},
    					"LOWER(_data)=?",
    					new String[] { file.toString().toLowerCase() },
    					null);
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			uri = Uri.withAppendedPath(VIE.getContentUri(), cursor.getString(0));
    		} else {
        		ContentValues values = new ContentValues();
        		values.put("title", file.getName());
        		values.put("_display_name", file.getName());
        		values.put("description", "");
        		values.put("mime_type", "image/jpeg");
        		values.put("orientation", 0);
        		File parentFile = file.getParentFile();
        		String folderPath = parentFile.toString().toLowerCase();
        		String name = parentFile.getName();
        		values.put("bucket_id", folderPath.hashCode());
        		values.put("bucket_display_name", name);
        		values.put("_size", file.length());
        		values.put("_data", file.toString().toLowerCase());
        		uri = instance.getContentResolver().insert(VIE.getContentUri(), values);
    		}
    		cursor.close();
    	}
    	return uri;
    }
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both items are added with id 0, so the title is what tells them apart.
		if (item.getTitle().equals("Delete")) {
			new AlertDialog.Builder(this)
	        	.setTitle("Delete")
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setMessage("The photo will be deleted.")
	        	.setPositiveButton("OK", new DeleteClickListener(this))
	        	.setNegativeButton("Cancel", new NoOpClickListener())
	        	.create().show();
		} else if (item.getTitle().equals("Share")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SEND");
			intent.setType("image/jpeg");
			// selectedUri was filled in when the menu was built.
			intent.putExtra("android.intent.extra.STREAM", selectedUri);
			startActivity(Intent.createChooser(intent, "Share photo via"));
		}
		return true;
	}    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The shorter screen side drives all sizes. For 480 by 800 this gives thumbnailSize 225,
		// columnWidth 240, 2 columns and cellWidth 240; at 800 by 480 it gives 3 columns and
		// cellWidth 266.
		minScreenSize = (displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels);
		
		thumbnailSize = minScreenSize * 150/320;
		columnWidth = minScreenSize / 2;
		int columnCount = displayMetrics.widthPixels / columnWidth;
		cellWidth = displayMetrics.widthPixels / columnCount;
		
		backgroundColor = getResources().getColor(android.R.color.background_dark);

		gridView = new ColoredGridView(this, instance);
		gridView.setColumnWidth(columnWidth);
		gridView.setNumColumns(columnCount);
		
		setContentView(gridView);

		registerForContextMenu(gridView);

		finishReceiver = new FinishReceiver(this);
		this.registerReceiver(finishReceiver, new IntentFilter("uk.co.tordetra.VIE.FINISH"));

		// The placeholder drawable is found by name in the running package's resources.
		placeholderBitmap = ((BitmapDrawable) getResources().getDrawable(getResources().getIdentifier("vie", "drawable", getPackageName()))).getBitmap();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			try {
				selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				// Items are file names, so the folder is prefixed to resolve the media URI; this
				// lookup may insert a media row.
				selectedUri = getImageUri(folder + "/" + adapter.getItem(selectedPosition));
				
				// Without a URI no items are added; an exception also leaves the menu empty.
				if (selectedUri != null) {
					menu.add(0, 0, 0, "Delete");
					menu.add(0, 0, 0, "Share");
				}
			} catch (Exception e) { }
		}
	}

	@Override
	public void onDestroy() {
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			// Nulled so that a later onDestroy call skips unregistering.
			finishReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStart runs before onResume and creates the adapter, so it is set here.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// These extras replace the field defaults on every start.
		folder = getIntent().getStringExtra("folder");
		packageName = getIntent().getStringExtra("packageName");
		
		// A fresh adapter on each start rebuilds the list from disk.
		adapter = new GalleryAdapter(this, instance);
		gridView.setAdapter(adapter);
		
		try {
			String[] vieFiles = VIE.resolveFile("/sdcard/VIE").list();
			if (vieFiles == null) vieFiles = new String[0];
			String[] fileList = VIE.resolveFile(folder).list();
			if (fileList == null) fileList = new String[0];

			Arrays.sort(vieFiles);
			// Both lists are sorted by name and walked backwards, so entries are added in
			// descending name order, with jobs first.
			for (int i = vieFiles.length-1; i >= 0; --i) {
				if (vieFiles[i].endsWith(".vie")) {
					// A job that can't be read, or names no file in a folder, is passed over.
					try {
						Bundle bundle = VIE.readVieData("/sdcard/VIE/" + vieFiles[i]);
						File file = VIE.resolveFile(bundle.getString("filename"));
						// Only jobs whose target file lies directly in the shown folder are
						// listed.
						if (file.getParent().equals(VIE.resolveFile(folder).getPath()))
							adapter.add(file.getName());
					} catch (Exception e) { }
				}
			}
			
			Arrays.sort(fileList);
			for (int i = fileList.length-1; i >= 0; --i)
				if (fileList[i].endsWith(".jpg"))
					adapter.add(fileList[i]);
			
		} catch (Exception e) { }
		
		if (adapter.getCount() == 0) {
			// For the folder /sdcard/Photos, this names the gallery "Photos".
			String galleryName = folder.replace("/sdcard/", "");
			Toast.makeText(instance, "There are no photos in the " + galleryName + " gallery yet.", Toast.LENGTH_LONG).show();
		}
		
		// Sized to the thumbnail square computed in onCreate.
		blankBitmap = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
		Thread thread = new ThumbnailScanThread(this);
		thread.start();
		
		gridView.setOnItemClickListener(new ItemClickListener(this));
	}
}

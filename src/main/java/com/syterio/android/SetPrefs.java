package com.syterio.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.garmetra.core.game.NBodyGame;
import com.syterio.android.prefs.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Manages the application preferences. Shows existing application preferences and allows editing them. 
 */
public class SetPrefs extends PreferenceActivity  implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, ColorPickerDialog.OnColorChangedListener{

	/* static members */
	private static final String NBODY_DIR = "com.syterio.android/";
	/**
	 * Request code that routes the chooser result to the PICK_FROM_FILE branch of
	 * onActivityResult.
	 */
	private static final int PICK_FROM_FILE = 1;
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * Static, so it keeps the last computed size across instances; bgImageError reports it, and it
	 * is 128 until an image has been picked.
	 */
	private static int bgSize = 128; // initial background size is 128 x 128 pixels
	private static final String KEY_BG_IMG_PATH = "lastBgImgPath";

	/* number of changes to preferences */ 
	public static int changes;
	
	/* path to last background image selected */
	private String mLastBgImgPath = null;

	/* URI for background image */
 	private Uri mImageCaptureUri;
 	
 	/** Listener for changes to shared preferences */
 	SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
 		public void onSharedPreferenceChanged(SharedPreferences prefs,
 				String key) {
 			// Every committed key counts, so one action that commits two keys adds two.
 			changes++;
 		}
 	};

 	@Override
     public void onCreate(Bundle savedInstanceState) {
 		changes = 0;
 	    // SharedPreferences holds change listeners weakly, so the listener is kept in a field to
 	    // stay registered.
 	    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(listener);
 	    
        super.onCreate(savedInstanceState);

        // The preference hierarchy must be loaded before any findPreference call below returns
        // non-null.
        addPreferencesFromResource(R.xml.preferences);
 		
        findPreference("bgColor").setOnPreferenceClickListener(this);
        findPreference("bgImage").setOnPreferenceClickListener(this);
        findPreference("collisionPolicy").setOnPreferenceChangeListener(this);
        findPreference("forceCalculator").setOnPreferenceChangeListener(this);
        
        findPreference("boundaryConditions").setOnPreferenceClickListener(this);

        // Null means use the stored value, since there is no pending change at startup.
        updateForceMethodState(null);
        updateRestoreParticlesState();
        updateBackgroundPreferencesState();
	}

	/** Listens to clicks on preferences */
    public boolean onPreferenceClick(Preference p){
    	if (p.getKey().equals("bgColor")){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        int initColor = settings.getInt("bgColor", Color.BLACK);
    	    new ColorPickerDialog(this, this, "bgColor", initColor, Color.BLACK).show();
    	}
    	else if (p.getKey().equals("boundaryConditions")){
    		updateRestoreParticlesState();
    	}
    	else if (p.getKey().equals("bgImage")){
    		launchBackgroundImageActivity();
    	}
    	return true;
	}

    public boolean onPreferenceChange(Preference p, Object newValue) {
    	if (p.getKey().equals("collisionPolicy")) {
    		// The new value is not yet stored here, so it is passed in; lp.getValue() would still
    		// return the old one.
    		updateCollisionsState((String) newValue);
    	}
    	else if (p.getKey().equals("forceCalculator")){
    		updateForceMethodState((String) newValue);
    	}
    	// Returning true lets the new value be persisted; false would reject it.
    	return true;
	}

    public void colorChanged(String key, int color) {
    	getPreferenceScreen().getEditor().putInt(key,color).commit();
		// An empty bgImage means colour mode, so picking a colour clears the image choice.
		getPreferenceScreen().getEditor().putString("bgImage", "").commit(); // delete image if changing color
     	updateBackgroundPreferencesState();
	}

    private void updateForceMethodState(String value) {
    	ListPreference lp = (ListPreference) getPreferenceScreen().findPreference("forceCalculator");
    	if (value==null) value = lp.getValue();
    	
    	// Collision options apply only to DIRECT, and grid and mesh options only to PM. The
    	// comparison ignores case against the enum names.
    	getPreferenceScreen().findPreference("collisionPolicy").setEnabled(value.equalsIgnoreCase(NBodyGame.ForceMethod.DIRECT.toString()));
    	getPreferenceScreen().findPreference("displayGrid").setEnabled(value.equalsIgnoreCase(NBodyGame.ForceMethod.PM.toString()));
    	getPreferenceScreen().findPreference("displayMeshPoints").setEnabled(value.equalsIgnoreCase(NBodyGame.ForceMethod.PM.toString()));
    	getPreferenceScreen().findPreference("meshDensity").setEnabled(value.equalsIgnoreCase(NBodyGame.ForceMethod.PM.toString()));
    	// Outside DIRECT, sparks stay disabled whatever collision policy is stored.
    	if (!value.equalsIgnoreCase(NBodyGame.ForceMethod.DIRECT.toString()))
    		getPreferenceScreen().findPreference("showSparks").setEnabled(false);
    	else
    		updateCollisionsState(null);     	
	}

    private void updateCollisionsState(String value) {
    	ListPreference lp = (ListPreference) getPreferenceScreen().findPreference("collisionPolicy");
    	if (value==null) value = lp.getValue();
    	
    	// Sparks are offered only when collisions do something: ELASTIC or MERGERS.
    	getPreferenceScreen().findPreference("showSparks").setEnabled(
    			value.equalsIgnoreCase(NBodyGame.CollisionPolicy.ELASTIC.toString())
    			|| value.equalsIgnoreCase(NBodyGame.CollisionPolicy.MERGERS.toString()));	
	}

    private void updateRestoreParticlesState() {
    	CheckBoxPreference cb = (CheckBoxPreference) getPreferenceScreen().findPreference("boundaryConditions");
    	// restoreParticles is enabled only while boundaryConditions is unchecked.
    	getPreferenceScreen().findPreference("restoreParticles").setEnabled(!cb.isChecked());
    }
    
    private void launchBackgroundImageActivity() {
	    Intent intent = new Intent();
	    intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	}
	
    /** Handles the results of the background image activities */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Cancelled or failed results are only logged, and the preferences stay unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_FILE) {
				mImageCaptureUri = data.getData();
	        	// get the path
	        	mLastBgImgPath = getPath(mImageCaptureUri);
				Bitmap bm = BitmapFactory.decodeFile(mLastBgImgPath);
				if (bm == null) {
					displayError("Error loading image", "The image could not be read: " + mLastBgImgPath);
					return;
				}
	        	
				// Take the shorter side so a square crop fits inside the image.
				int size = bm.getHeight();
				if (bm.getWidth() < size)
					size = bm.getWidth();
				
				// find the largest power of 2 smaller than the image
	        	bgSize = getMinimumPowerOfTwo(size); 
	        	// Example: a 3000 px short side gives 2048, which is capped to 1024.
	        	if (bgSize > 1024) // set an upper bound for the size
	        		bgSize = 1024;
	        	// calculating the pixels to be cropped for the quadratic picture
	        	float xstart= ((float) (bm.getWidth() - bgSize)) / 2.0f;
	        	float ystart= ((float) (bm.getHeight() - bgSize)) / 2.0f;
                Log.i("SetPrefs", "Background size is "+bgSize);
                createCroppedImage(Bitmap.createBitmap(bm, (int) xstart, (int) ystart, bgSize, bgSize));
			}
        	else if (requestCode == CROP_FROM_CAMERA) {
				 Bundle extras = data.getExtras();

        		// get the cropped bitmap
				if (extras != null) {
					// The cropped bitmap is expected in the "data" extra. Missing extras show the
					// error dialog instead.
					Bitmap thePic = extras.getParcelable("data");
					
					createCroppedImage(thePic);
				}
				else 
					bgImageError();
			}
		}
	    else
	      Log.i("SetPrefs", "Could not get a correct background image");
	}

	private void bgImageError() {
    	displayError("Error cropping image", "Error cropping image. Remember the image must be at least "+bgSize+"x"+bgSize+".");
	}
	
	private void displayError(String title, String message) {
		//Create an Dialog to display errors
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	builder.setTitle(title);
    	builder.setMessage(message);
    	AlertDialog dialog = builder.create();
    	// display dialog
    	dialog.show();
	}
	
    /**
     * Store the cropped image in a file and set the preferences bgImage accordingly
     * @param thePic the cropped bitmap to be stored
     */
    public void createCroppedImage(Bitmap thePic) {
       // The image is stored on external storage, which must be mounted and writable
       String state = Environment.getExternalStorageState();
       boolean mExternalStorageAvailable = false;
       boolean mExternalStorageWriteable = false;
       // Only MEDIA_MOUNTED allows writing. MEDIA_MOUNTED_READ_ONLY leaves writeable false, so
       // nothing is saved.
       if (Environment.MEDIA_MOUNTED.equals(state)) {
           // We can read and write the media
           mExternalStorageAvailable = mExternalStorageWriteable = true;
       }
       if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
           // We can only read the media
           mExternalStorageAvailable = true;
           mExternalStorageWriteable = false;                                  
       }

       try {
    	   if (mExternalStorageAvailable && mExternalStorageWriteable) {
			   File nbodyImgDir = createDirIfNotExists(NBODY_DIR);
            File file = new File(nbodyImgDir, "NBodyBG.jpg");
            // if file already exists, delete it
            if (file.exists()) file.delete();
            OutputStream fOut = new FileOutputStream(file);

            try {
                // Quality 100 is the highest JPEG setting.
                thePic.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            getPreferenceScreen().getEditor().putString("bgImage", file.getAbsolutePath()).commit();
            getPreferenceScreen().getEditor().putString(KEY_BG_IMG_PATH, mLastBgImgPath).commit();
            changes++;
            
            updateBackgroundPreferencesState();
         }
         else {
        	 displayError("External storage error", "Extearnal storage is not available or not writable!");
         }

       } catch (Exception e) {
       	// Any failure is logged and shown. If it happens before the commits, the preferences keep
       	// their old values.
       	Log.e("SetPrefs", e + ": " + e.getMessage());
       	displayError("Error saving image", "The background image could not be saved: " + e.getMessage());
       }
	}

	/** Updates the background preferences according to the background selected */
	private void updateBackgroundPreferencesState() {
    	Preference bgColorPref = getPreferenceScreen().findPreference("bgColor");
    	Preference bgImagePref = getPreferenceScreen().findPreference("bgImage");

    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	     	
    	String filename = sharedPrefs.getString("bgImage", "");
    	String last = sharedPrefs.getString(KEY_BG_IMG_PATH, null);
    	int val = sharedPrefs.getInt("bgColor", Color.BLACK);
    	if (filename==null || filename.length()==0){ //the background color is being used
			// The colour is shown as its raw ARGB int, e.g. black is -16777216.
			bgColorPref.setSummary("Color currently selected: "+val);
			bgImagePref.setSummary("No background image selected");
    	}
    	else{
			bgColorPref.setSummary("No color selected");
			String path = filename;
			// Prefer the original source path over the path of the stored copy.
			if (last != null)
				path = last;
        	bgImagePref.setSummary("Background image selected: "+path);        		
    	}    	
	}

    /** Takes a uri referencing a file and returns its path */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String path = null;
		if (cursor != null) {
			int column_index = cursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		// Falls back to the URI's own path when the media store gives no DATA value.
		return path == null ? uri.getPath() : path;
	}
	

   /**
     * Creates the directory with the given filename for images if it doesn't
     * exist.
     *
     * @param filename directory name relative to the external storage directory
     * @return the directory, or null if it could not be created
     */
    public static File createDirIfNotExists(String filename) {
        // The name is resolved relative to the external storage root.
        File file = new File(android.os.Environment.getExternalStorageDirectory(), filename);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("SetPrefs", "Problem creating Image folder");
                file = null;
            }
        }
        return file;
    }

    /** Returns the largest power of two less than the argument */
	private static int getMinimumPowerOfTwo(int val) {
		int pot = 2;
		
		// Returns the largest power of two strictly below val, with 2 as the minimum. Example: 600
		// gives 512, 512 gives 256, and any val up to 4 gives 2.
		while (val > 2*pot)
			pot = pot*2;

		return pot;
	}
	

}

/*
 * Hosts an N-body simulation: onCreate builds a GameThread that takes touch and seek-bar events
 * from the GL view and on-screen buttons, starts it, and gives one GameRenderer to both the
 * GLSurfaceView and the thread. Menu actions pause the thread and GL view before opening the file
 * chooser, settings screen or a dialog. onActivityResult writes or parses simulation XML with
 * DomParser. onResume then reloads the thread from changed settings or the loaded bean before
 * unpausing. A Handler-driven runnable refreshes the particle-count and fps labels once a second
 * while info is shown, and the wake lock is taken in onCreate and onResume and released in onPause
 * and onDestroy.
 */
package com.syterio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lamerman.FileDialog;
import com.garmetra.core.game.NBodyGame;
import com.garmetra.core.graph.GameRenderer;
import com.garmetra.core.graph.GridHandler;
import com.garmetra.core.xml.DomParser;
import com.garmetra.core.xml.SimulationBean;
import com.syterio.android.prefs.CustomizeDialog;

import java.io.File;

public class NBodyActivity extends Activity {
    static final int DIALOG_ABOUT = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the settings
     * screen is started with code 0, which matches neither branch there.
     */
    static final int REQUEST_SAVE = 1;
    static final int REQUEST_LOAD = 2;
    
    private GameThread gameThread;

    /**
     * While true, mUpdateTextView keeps rescheduling itself.
     */
    private boolean infoVisible = false;

	/**
	 * Set just before another activity is launched and read, then cleared, in the next onResume,
	 * which picks the reload path.
	 */
	private static boolean backFromSettings;
    private static boolean backFromLoading;
    
    private GLSurfaceView mGLSurfaceView;
    private GameRenderer mGameRenderer;
    private TextView mFpsText;
    private TextView mNcountText;
    private SeekBar mVelocitySeekBar;
    private PowerManager.WakeLock wl;
    
    /**
     * Bean from the last successful load; onResume applies it when backFromLoading is set.
     */
    private SimulationBean sb;
    
    public final static String PREFS_NAME = "NBodyPrefsFile";
    /**
     * Filled in onCreate; stays null if the package lookup fails.
     */
    public static String versionName;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both flags are set before the renderer is built and are passed to it again by
		// setVertMode.
		GridHandler.useHardwareBuffers = true;
		GridHandler.useVerts = true;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get resolution
		DisplayMetrics metrics = new DisplayMetrics();
		// The full display size is used both as the thread's surface size and as the renderer's
		// viewport size.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock keeps the display on while the simulation is in front; not
		// reference counted, so onResume may take it again and one release frees it.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "pps:mywakelogtag");
		wl.setReferenceCounted(false);
		wl.acquire();

		// handleMessage is empty, so any message the thread sends through this Handler is dropped.
		gameThread = new GameThread(getApplicationContext(), new Handler() {
			@Override
			public void handleMessage(Message m) {
			}
		}, this);
		// As the thread's own handler it takes precedence over the default one, so an exception
		// there is only logged.
		gameThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				Log.e("NBody", t + " threw exception: " + e);
			}
		});

		setContentView(R.layout.main);

		mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		mGLSurfaceView.setFocusable(true);
		// gameThread is the touch listener for the surface and most buttons, so it receives nearly
		// all input.
		mGLSurfaceView.setOnTouchListener(gameThread);

		gameThread.setSurfaceSize(metrics.widthPixels, metrics.heightPixels);

		// The order matters: running flag and doStart first, then initThread may overwrite the
		// state from a saved bundle, and only then does start launch the loop.
		gameThread.setRunning(true);
		gameThread.doStart();
		initThread(savedInstanceState);
		gameThread.start();

		// Buttons go into static Interface fields, so they outlive this instance and can be
		// reached from other classes.
		Interface.mPanButton = (ImageButton) findViewById(R.id.panButton);
		Interface.mPanButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mPanButton, 25);
		Interface.mResetCameraButton = (ImageButton) findViewById(R.id.resetCameraButton);
		Interface.mResetCameraButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mResetCameraButton, 25);
		Interface.mShootButton = (ImageButton) findViewById(R.id.shootButton);
		Interface.mShootButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mShootButton, 25);
		Interface.mRepelButton = (ImageButton) findViewById(R.id.repelButton);
		Interface.mRepelButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mRepelButton, 25);
		Interface.mWallButton = (ImageButton) findViewById(R.id.wallButton);
		Interface.mWallButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mWallButton, 25);
		Interface.mAccelButton = (ImageButton) findViewById(R.id.accelButton);
		Interface.mAccelButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mAccelButton, 25);
		Interface.mTailButton = (ImageButton) findViewById(R.id.tailButton);
		Interface.mTailButton.setOnTouchListener(gameThread);
		// Both toggles show the game's values, which carry over into a new activity.
		showToggles(NBodyGame.accelerometer, NBodyGame.showTrail);
		setButtonSize(Interface.mTailButton, 25);

		Interface.mFpsButton = (Button) findViewById(R.id.fpsButton);
		Interface.mFpsButton.setOnTouchListener(gameThread);
		setButtonSize(Interface.mTailButton, 25);

		Interface.mMenuButton = (Button) findViewById(R.id.menuButton);
		// Opens the options menu on every touch event, down and up alike, and consumes it.
		Interface.mMenuButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openOptionsMenu();
				return true;
			}
		});

		mFpsText = (TextView) findViewById(R.id.fps);
		mNcountText = (TextView) findViewById(R.id.ncount);

		mVelocitySeekBar = (SeekBar) findViewById(R.id.velocitySeekbar);
		// Progress runs 0 to 100 and starts at the stored "simVelocity" preference, 15 if none is
		// stored.
		mVelocitySeekBar.setMax(100);
		mVelocitySeekBar.setOnSeekBarChangeListener(gameThread);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mVelocitySeekBar.setProgress(settings.getInt("simVelocity", 15));

		mGameRenderer = new GameRenderer(getApplicationContext(), metrics.widthPixels, metrics.heightPixels);
		mGameRenderer.setVertMode(GridHandler.useVerts, GridHandler.useHardwareBuffers);
		mGLSurfaceView.setRenderer(mGameRenderer);

		gameThread.setRenderer(mGameRenderer);
    }

	/**
	 * Caps both dimensions of the image button at val pixels.
	 */
	private void setButtonSize(ImageButton b, int val) {
		b.setMaxHeight(val);
		b.setMaxWidth(val);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.game_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.item_loadxml:
            this.requestLoadFile();
            return true;
        case R.id.item_savexml:
            this.requestSaveFile();
            return true;
        case R.id.item_restart:
            this.restartActivity();
            return true;
        case R.id.item_settings:
            this.requestSettings();
            return true;
        case R.id.item_about: {
            // The GL view and thread are paused before CustomizeDialog is shown, and the dialog is
            // handed both.
            this.mGLSurfaceView.onPause();
            this.gameThread.pause();
            CustomizeDialog dial = new CustomizeDialog(this, mGLSurfaceView, this.gameThread);
            dial.setOwnerActivity(this);
            dial.show();
            return true;
        }
        default:
            return false;
        }
    }

	/**
	 * Runs before the following onResume, so a flag set here decides how that resume reloads; the
	 * path arrives in the "RESULT_PATH" extra.
	 */
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String filePath = data.getStringExtra("RESULT_PATH");
			if (requestCode == REQUEST_SAVE) {
				Log.i(getClass().getName(), "Saving...");
				SimulationBean s = this.gameThread.getSimulationBean();
		    	// "/sdcard/run" becomes "/sdcard/run.xml"; "/sdcard/run.xml" is left as is.
		    	filePath += (filePath.endsWith(".xml") ? "" : ".xml");
		    	File f = new File(filePath);
		    	DomParser d = new DomParser();
		    	boolean ok = d.writeXml(s, f);
		    	String msg = ok ? "Simulation saved to " + f.getName() : "Simulation not saved (file already exists?)";
		    	this.showAlertDialog(msg);
			} else if (requestCode == REQUEST_LOAD) {
		    	Log.i(getClass().getName(), "Loading...");
		    	DomParser d = new DomParser();
		    	File f = new File(filePath);
		    	// parseXml returning null is treated as a failed load, and backFromLoading stays
		    	// false.
		    	this.sb = d.parseXml(f);
		    	String msg = "";
		    	if (this.sb != null) {
		    		backFromLoading = true;
		    		msg = "Simulation loaded successfully from " + f.getName();
		    	} else {
		    		msg = "Loading of " + f.getName() + " failed";
		    	}
		    	this.showAlertDialog(msg);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.w(getClass().getName(), "file not selected");
		} else {
			Log.e(getClass().getName(), "Ooops, what did just happen?");
		}
	}
    
    /**
     * Pauses rendering and simulation before the chooser covers the activity; onResume unpauses.
     * Save uses SELECTION_MODE 0, load uses 1.
     */
    private void requestSaveFile() {
    	this.mGLSurfaceView.onPause();
    	this.gameThread.pause();
		Intent intent = new Intent(getBaseContext(), FileDialog.class);
		intent.putExtra("START_PATH", "/sdcard");
		intent.putExtra("CAN_SELECT_DIR", false);
		intent.putExtra("SELECTION_MODE", 0);
		String[] extFilter = new String[] {"xml"};
		intent.putExtra("FORMAT_FILTER", extFilter);
		startActivityForResult(intent, REQUEST_SAVE);
    }

    private void requestLoadFile() {
    	this.mGLSurfaceView.onPause();
    	this.gameThread.pause();
		Intent intent = new Intent(getBaseContext(), FileDialog.class);
		intent.putExtra("START_PATH", "/sdcard");
		intent.putExtra("CAN_SELECT_DIR", false);
		intent.putExtra("SELECTION_MODE", 1);
		String[] extFilter = new String[] {"xml"};
		intent.putExtra("FORMAT_FILTER", extFilter);
		startActivityForResult(intent, REQUEST_LOAD);
    }
    
	/**
	 * Pauses the thread before the GL view and frees the wake lock that onResume takes again.
	 */
	protected void onPause() {
		super.onPause();
		this.gameThread.pause();
		this.mGLSurfaceView.onPause();
		wl.release();
	}

    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The thread writes its own state into the bundle; initThread restores it when the
    	// activity is recreated.
    	this.gameThread.saveState(outState);
    	Log.w(getClass().getName(), "SIS called");
    }

    protected void onResume() {
        super.onResume();
        wl.acquire();
        // Settings cause a reload only if SetPrefs.changes is positive; otherwise this falls
        // through to the loading check or a plain unpause.
        if (backFromSettings && SetPrefs.changes > 0) {
            Log.i(getClass().getName(), "BACK FROM SETTINGS!");
            this.gameThread.reload();
            this.gameThread.unpause();
            this.mGLSurfaceView.onResume();
        } else if (backFromLoading) {
            Log.i(getClass().getName(), "BACK FROM LOADING!");
            this.updateControlsFromBean(this.sb);
            this.gameThread.reload(this.sb);
            this.gameThread.unpause();
            this.mGLSurfaceView.onResume();
        } else {
        	this.gameThread.unpause();
        	this.mGLSurfaceView.onResume();
        }
        // Clearing both flags makes later resumes just unpause.
        backFromLoading = backFromSettings = false;
        // Pan and reset-camera buttons are hidden whenever simAreaScreen is true.
        if (NBodyGame.singleton().simAreaScreen) {
            Interface.mPanButton.setVisibility(View.INVISIBLE);
            Interface.mResetCameraButton.setVisibility(View.INVISIBLE);
        } else {
            Interface.mPanButton.setVisibility(View.VISIBLE);
            Interface.mResetCameraButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void updateControlsFromBean(SimulationBean b) {
        // decodeDtscale turns the bean's dtscale into the seek bar's progress value.
        this.mVelocitySeekBar.setProgress(NBodyGame.decodeDtscale(b.dtscale));
        showToggles(b.accelerometer, b.showTail);
    }

    /**
     * A MULTIPLY tint marks a toggle as on.
     */
    private void showToggles(boolean accelerometer, boolean showTail) {
        // Each toggle is tinted when on and has its tint removed when off.
        if (accelerometer) {
            Interface.mAccelButton.setColorFilter(Interface.buttonColor, PorterDuff.Mode.MULTIPLY);
        } else {
            Interface.mAccelButton.clearColorFilter();
        }
        if (showTail) {
            Interface.mTailButton.setColorFilter(Interface.buttonColor, PorterDuff.Mode.MULTIPLY);
        } else {
            Interface.mTailButton.clearColorFilter();
        }
    }
    
	private void initThread(Bundle savedInstanceState) {
		// A null bundle means a fresh start, so the thread is set running; otherwise it resumes
		// its saved state.
		if (savedInstanceState == null) {
			gameThread.setState(GameThread.STATE_RUNNING);
			Log.w(getClass().getName(), "SIS is null");
		} else {
			gameThread.restoreState(savedInstanceState);
			Log.w(getClass().getName(), "SIS is nonnull");
		}
	}	

	protected void onDestroy() {
		super.onDestroy();
        // Stops the loop, then joins and retries after each interrupt until the thread has ended,
        // before dropping it and removing pending label updates.
        this.gameThread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                this.gameThread.join(); 
                retry = false;
            } catch (InterruptedException e) {  }
        }
        gameThread = null;
        mHandler.removeCallbacks(mUpdateTextView);
        // Releases the wake lock, if a pause has not already.
        wl.release();
	}
	
    public boolean isInfoVisible() {
        return this.infoVisible;
    }

    public void setInfoVisibility(boolean b) {
        // Turning info off leaves any posted update to run once more, after which it stops
        // rescheduling because infoVisible is false.
        this.setVisible(mFpsText, b);
        this.setVisible(mNcountText, b);
        this.infoVisible = b;
        mGameRenderer.showFps = b;
        if (b) {
            mHandler.post(mUpdateTextView);
        }
    }

    private Handler mHandler = new Handler();

    private Runnable mUpdateTextView = new Runnable() {
        public void run() {
            if (NBodyGame.singleton() != null) {
                // When bh is true one body is left out of the count, so mCount 101 shows "100
                // particles".
                int particles = NBodyGame.singleton().bh ? (NBodyGame.singleton().bodies.mCount - 1) : NBodyGame.singleton().bodies.mCount;
                NBodyActivity.this.mNcountText.setText(particles + " particles");
            }
            if (mGameRenderer != null) {
                Float fps = mGameRenderer.fps;
                // Cuts fps to two decimals: 59.876 gives 5987.6 minus 5987 equals 0.6, divided by
                // 100 is 0.006, leaving 59.87.
                fps -= ((fps * 100) - (int) (fps * 100)) / 100F;
                NBodyActivity.this.mFpsText.setText(fps.toString() + "fps");
            }
            if (infoVisible) {
                // Reposts itself every 1000 ms on the main thread while info stays visible.
                mHandler.postDelayed(mUpdateTextView, 1 * 1000);
            }
        }
    };

    private void setVisible(View v, boolean state) {
        if (state) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void setText(TextView mTextView, String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * Not cancelable, so only the button closes it; its listener does nothing beyond the default
     * dismissal.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg)
    	       .setCancelable(false)
    	       .setPositiveButton("Cool!", new DialogInterface.OnClickListener() {
    	           public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
    	        	   return;
    	           }
    	       });
    	builder.create();
        builder.show();
    }

    private void restartActivity() {
        // Reloads the simulation in place without recreating the activity, with the GL view and
        // thread paused around the reload.
        mGLSurfaceView.onPause();
        this.gameThread.pause();
        this.gameThread.reload();
        this.gameThread.unpause();
        mGLSurfaceView.onResume();
    }

    private void requestSettings() {
    	this.mGLSurfaceView.onPause();
    	this.gameThread.pause();
        // Set before launching so the next onResume knows it returns from settings.
        backFromSettings = true;
    	Intent intent = new Intent(this.getApplicationContext(), SetPrefs.class);
    	startActivityForResult(intent, 0);
    }

}

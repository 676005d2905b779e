/*
 * Runs an n-body simulation on its own thread and routes touch, accelerometer and seek bar input
 * to it. The constructor registers for accelerometer events, creates the game singleton and
 * applies the simulation speed saved in shared preferences. doRestart pauses, passes the canvas
 * size to the game, initializes it and resumes. run measures the milliseconds elapsed since t and
 * passes them to mGame.update while holding mLock, which setState also takes, so mode changes wait
 * for any step in progress. Touch handlers keep one tool mode in touchState and tint the shared
 * buttons held in Interface to match.
 */
package com.syterio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.garmetra.core.game.NBodyGame;
import com.garmetra.core.game.NBodyGame.ForceMethod;
import com.garmetra.core.game.NBodyGame.TouchState;
import com.garmetra.core.graph.GameRenderer;
import com.garmetra.core.xml.SimulationBean;

public class GameThread extends Thread implements OnTouchListener, SensorEventListener, OnSeekBarChangeListener{
	/**
	 * Values for mMode: run steps the game only in STATE_RUNNING and sleeps only in STATE_PAUSE.
	 */
	public final static int 		STATE_PAUSE = 1;
	public final static int 		STATE_READY = 2;
	public final static int 		STATE_RUNNING = 3;
	public final static int 		STATE_STOP = 4;
	private GameRenderer mRenderer;
	private long dt;
	/**
	 * Wall-clock time of the last step in milliseconds; it is reset before each return to
	 * STATE_RUNNING so the first dt does not include time spent paused.
	 */
	private long t;

	/* Thread*/
	private Object 		mLock = new Object();
	private Handler 	mHandler;

	/* Canvas */
	private int 		canvasHeight;
	private int 		canvasWidth;
	
	/* Mode */
	private volatile int 		mMode;
	/**
	 * Tool applied to touches on the surface view; it changes only through the tool buttons in
	 * onTouch.
	 */
	private TouchState touchState = TouchState.NONE;
	/**
	 * Read by the run loop and written by setRunning from another thread, hence volatile.
	 */
	private volatile boolean 	mRun = false;

	private NBodyActivity  mActivity;
	private NBodyGame 	mGame;
	private Context 	mContext;


	private SharedPreferences sp;

	/**
	 * Last seek bar progress, defaulting to 50; pause saves it under "simVelocity" so the next
	 * construction restores the same speed.
	 */
	private int lastVelocity;


	public GameThread(Context context, Handler mHandler, NBodyActivity mActivity){
		this.mHandler = mHandler;
		this.mContext = context;
		this.mActivity = mActivity;

		SensorManager mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Events arrive in every mode, but onSensorChanged forwards them only while running.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);

		sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		
		// Each construction and reload builds a new NBodyGame, passes it through initSingleton and
		// keeps the returned instance.
		mGame = NBodyGame.initSingleton(new NBodyGame(mContext));
		lastVelocity = sp.getInt("simVelocity", 50);
		// Applies the saved speed before the seek bar is touched, so the first run uses it.
		mGame.dtscale = NBodyGame.computeDtscale(lastVelocity);

	}

	public void reload(){
		mGame = NBodyGame.initSingleton(new NBodyGame(mContext));
		doRestart();
	}
	
	public void reload(SimulationBean simulationBean){
		mGame = NBodyGame.initSingleton(new NBodyGame(mContext, simulationBean));
		doRestart(simulationBean);
	}
	
	public void doStart(){
		doRestart();
	}

	/** Call to restart game */
	public void doRestart() {
		doRestart(null);
	}
	public void doRestart(SimulationBean simulationBean){
		setState(STATE_PAUSE);
		// The size is pushed before init so initialization sees the current surface; before
		// setSurfaceSize is called both values are 0.
		NBodyGame.setW(canvasWidth);
		NBodyGame.setH(canvasHeight);
		mGame.init(simulationBean);
		// Reset just before running so the first dt is near zero and not the time since the last
		// step.
		t = System.currentTimeMillis();
		setState(STATE_RUNNING);
	}

	/* ------------------ THREAD -----------------*/

	public synchronized void restoreState(Bundle savedState) {
		synchronized (mLock) {
			// A restore leaves the thread paused until unpause or a restart.
			setState(STATE_PAUSE);
		}
	}

	public Bundle saveState(Bundle map) {
		synchronized (mLock) {
			return map;
		}
	}

	/**
	 * Busy loop with no sleep while running. STATE_READY and STATE_STOP also spin without
	 * sleeping. Only setRunning(false) ends the loop; destroy() does not. Each update runs under
	 * mLock, so a change of state waits for the update under way, and none starts after a pause.
	 */
	@Override
	public void run() {
		while (mRun) {
			try {
				if (mMode==STATE_RUNNING){
					synchronized (mLock) {
						// The mode may have changed between the unlocked check and taking the
						// lock; continue then skips the step and releases the lock, so no update
						// runs after a pause.
						if (mMode != STATE_RUNNING) continue;
						long tt = System.currentTimeMillis();
						// For example, t = 1000 and tt = 1016 give dt = 16, which update receives.
						dt = tt - t;
						t = tt;
						mGame.update(dt);
					}
				}
				else if (mMode == STATE_PAUSE){
					// While paused, the loop checks the mode every 500 ms, so resuming can take up
					// to half a second to be noticed.
					sleep(500);
				}
			}catch (Exception e) {
				// Any exception, including an interrupt during sleep, is logged and the loop
				// continues while mRun holds.
				Log.e("NBodyGame", String.valueOf(e), e);
			}
		}
	}

	public void setRunning(boolean b) {
		mRun = b;
	}
	
	public boolean isStateRunning(){
		return mMode==STATE_RUNNING;
	}

	public void setState(int mode) {
		setState(mode, null);
	}

	public void setState(int mode, CharSequence message) {
		// Taking mLock makes a mode change wait until a step already in progress finishes.
		synchronized (mLock) {
			mMode = mode;
		}
	}

	public void setSurfaceSize(int width, int height) {
		synchronized (mLock) {
			canvasWidth = width;
			canvasHeight = height;
		}
	}


	/**
	 * Pauses the physics update & animation and stores the simulation velocity
	 */
	public void pause() {
		// Only RUNNING is turned into PAUSE, so a stopped thread stays stopped; the speed is saved
		// in every case, and commit writes it synchronously.
		if (mMode == STATE_RUNNING){
			setState(STATE_PAUSE);
		}

		Editor editor = sp.edit();
		editor.putInt("simVelocity", lastVelocity);
		editor.commit();
	}

	/**
	 * Resume the game from a paused state.
	 */
	public void unpause() {
		if (mMode == STATE_PAUSE){
			// Without resetting t, a 10-second pause would reach update as a single dt of 10000.
			touchT();
			setState(STATE_RUNNING);
		}
	}

	/**
	 * Puts the game in the state STATE_STOP.
	 */
	public void destroy() {
		synchronized (mLock) {
			this.setState(STATE_STOP);
		}
	}

	public void touchT(){
		t = System.currentTimeMillis();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) { 	
		// Each case handles one control; the method returns true in every case, so every event is
		// consumed.
		switch(v.getId()){
		case R.id.resetCameraButton:
			final ImageButton mResetCameraButton = (ImageButton) v;
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				// Tinted while pressed; on release the camera is reset and the tint is cleared
				// 1000 ms later through a Handler on the calling thread.
				mResetCameraButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
			}else if (event.getAction()==MotionEvent.ACTION_UP){
				mGame.initCamera();
				// mRenderer must have been set through setRenderer before this button is
				// released.
				mRenderer.touchCamera();
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mResetCameraButton.clearColorFilter();
					}
				}, 1000);
			}
			break;
		case R.id.accelButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				ImageButton mAccelButton = (ImageButton)v;
				// The toggle reads the static game flag, not the button's tint, to decide the new
				// state.
				if(NBodyGame.accelerometer){
					mGame.setAccelerometer(false);
					mAccelButton.clearColorFilter();
				}else{
					mGame.setAccelerometer(true);
					mAccelButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
				}
			}
			break;
		case R.id.tailButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				ImageButton mTailButton = (ImageButton)v;
				if(NBodyGame.showTrail){
					mGame.setShowTail(false);
					mTailButton.clearColorFilter();
					// Turning trails off also clears the tail stored by each body.
					for (int i = 0; i<mGame.bodies.mCount; ++i){
						mGame.bodies.get(i).clearTail();
					}
				}else{
					mGame.setShowTail(true);
					mTailButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
				}
			}
			break;
		case R.id.glsurfaceview:
			// Surface touches reach the game only while running, together with the current tool.
			if (mMode == STATE_RUNNING && mGame!=null){
				mGame.onTouch(event, touchState);
			}
			break;
		case R.id.panButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				ImageButton mPanButton = (ImageButton)v;
				// Pan, repel, wall and shoot are mutually exclusive: choosing one clears the other
				// three tints, and pressing the active one returns to NONE.
				if (touchState==TouchState.PAN){
					mPanButton.clearColorFilter();
					touchState = TouchState.NONE;
				}else{
				mPanButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
				touchState = TouchState.PAN;
				Interface.mShootButton.clearColorFilter();
				Interface.mRepelButton.clearColorFilter();
				Interface.mWallButton.clearColorFilter();
				}
			}
			break;
		case R.id.repelButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				ImageButton mRepelButton = (ImageButton)v;
				if (touchState==TouchState.REPEL){
					mRepelButton.clearColorFilter();
					touchState = TouchState.NONE;
				}else{
				mRepelButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
				touchState = TouchState.REPEL;
				Interface.mPanButton.clearColorFilter();
				Interface.mShootButton.clearColorFilter();
				Interface.mWallButton.clearColorFilter();
				}
			}
			break;
		case R.id.wallButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				ImageButton mWallButton = (ImageButton)v;
				if (touchState==TouchState.WALL){
					mWallButton.clearColorFilter();
					touchState = TouchState.NONE;
				}else{
				mWallButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
				touchState = TouchState.WALL;
				Interface.mPanButton.clearColorFilter();
				Interface.mShootButton.clearColorFilter();
				Interface.mRepelButton.clearColorFilter();
				}
			}
			break;
		case R.id.shootButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				// Repeated presses cycle SHOOT, SHOOT_ANTI, SHOOT_STATIC, then NONE; SHOOT_ANTI is
				// offered only with the DIRECT force method, otherwise SHOOT goes straight to
				// NONE.
				if (touchState==TouchState.SHOOT || touchState==TouchState.SHOOT_ANTI || touchState==TouchState.SHOOT_STATIC){
					if (touchState==TouchState.SHOOT){
						if (NBodyGame.forceMethod.equals(ForceMethod.DIRECT)){
							Interface.mShootButton.setImageResource(R.drawable.shootanti);
							Interface.mShootButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
							touchState = TouchState.SHOOT_ANTI;
						}else{
							Interface.mShootButton.setImageResource(R.drawable.shoot);
							Interface.mShootButton.clearColorFilter();
							touchState = TouchState.NONE;
						}
					}else if (touchState==TouchState.SHOOT_ANTI){
						Interface.mShootButton.setImageResource(R.drawable.shootstatic);
						Interface.mShootButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
						touchState = TouchState.SHOOT_STATIC;
					}else if (touchState==TouchState.SHOOT_STATIC){
						Interface.mShootButton.setImageResource(R.drawable.shoot);
						Interface.mShootButton.clearColorFilter();
						touchState = TouchState.NONE;
					}
				}else{
					// Coming from another tool, the icon is reset to the plain shoot image before
					// tinting.
					Interface.mShootButton.setImageResource(R.drawable.shoot);
					Interface.mShootButton.setColorFilter(Interface.buttonColor,  android.graphics.PorterDuff.Mode.MULTIPLY);
					touchState = TouchState.SHOOT;
					Interface.mPanButton.clearColorFilter();
					Interface.mRepelButton.clearColorFilter();
					Interface.mWallButton.clearColorFilter();
				}
			}
			break;
		case R.id.fpsButton:
			if (event.getAction()==MotionEvent.ACTION_UP){
				Button mFpsButton = (Button)v;
				// The text colour shows the info state: grey when hidden, green when shown.
				if (mActivity.isInfoVisible()){
					mActivity.setInfoVisibility(false);
					mFpsButton.setTextColor(Color.rgb(160, 160, 160));
				}else{
					mActivity.setInfoVisibility(true);
					mFpsButton.setTextColor(Color.rgb(50,140, 50));

				}
			}
			break;
		}
		return true;
	}




	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	@Override
	public void onSensorChanged(SensorEvent event) {

		if (mMode == STATE_RUNNING && mGame!=null){
			mGame.onSensorChanged(event);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is mapped to a time scale for the game and kept in lastVelocity so pause can
		// store it.
		float dtscale = NBodyGame.computeDtscale(progress); 
		mGame.setDtscale(dtscale);
		lastVelocity = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public SimulationBean getSimulationBean() {
		return mGame.exportToSimulationBean();
	}

	public GameRenderer getRenderer() {
		return mRenderer;
	}

	public void setRenderer(GameRenderer mRenderer) {
		this.mRenderer = mRenderer;
	}

}

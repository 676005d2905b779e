/*
 * Opens the settings screen through Robolectric and works its preferences as a user would. Each
 * test checks what is stored in the default SharedPreferences, which preferences are enabled, and
 * what a main screen started afterwards builds from the choices. click and press idle the main
 * looper after each action, so a dialog has opened or closed before the next step. choose sets a
 * list value only when the preference's change listener accepts it, and find searches a view tree
 * for the first view of a given type. A picked background image is followed from the chooser
 * result to the texture a renderer loads.
 */
package com.syterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.garmetra.core.game.NBodyGame;
import com.garmetra.core.graph.GameRenderer;
import com.garmetra.core.graph.RecordingGL;
import com.garmetra.core.graph.TextureHandler;
import com.syterio.android.prefs.ColorPickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The settings screen as Robolectric starts it; preferences are clicked as a user clicks them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPrefsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static SetPrefs open() {
		return Robolectric.buildActivity(SetPrefs.class).setup().get();
	}

	/** Clicks the preference and returns the dialog it opens. */
	private static AlertDialog click(SetPrefs settings, String key) {
		// performClick takes the screen the preference belongs to. The idle then lets the dialog
		// show before it is fetched.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(SetPrefs settings, String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		// As with a user's pick, a value the change listener refuses is not set. With no listener,
		// any value is set.
		if (list.getOnPreferenceChangeListener() == null || list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
			list.setValue(value);
	}

	private static boolean enabled(SetPrefs settings, String key) {
		return settings.findPreference(key).isEnabled();
	}

	/**
	 * Searches depth first, in child order, and returns null when no view of the type is found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void everyPreferenceIsOfferedAndEnabledAsTheRulesSay() {
		SetPrefs settings = open();
		for (String key : new String[] { "particleCount", "boundaryConditions", "restoreParticles", "collisionPolicy",
				"showSparks", "color", "gStrength", "particleMass", "friction", "simulationArea", "chooseBh",
				"chooseStar", "forceCalculator", "displayGrid", "displayMeshPoints", "meshDensity", "tailLength",
				"bgColor", "bgImage" })
			assertNotNull(key, settings.findPreference(key));
		// the defaults: DIRECT, no collisions, boundaries on
		assertTrue(enabled(settings, "collisionPolicy"));
		assertFalse(enabled(settings, "displayGrid"));
		assertFalse(enabled(settings, "displayMeshPoints"));
		assertFalse(enabled(settings, "meshDensity"));
		assertFalse(enabled(settings, "showSparks"));
		assertFalse(enabled(settings, "restoreParticles"));

		// ELASTIC and MERGERS both enable showSparks, which the default NONE leaves off.
		choose(settings, "collisionPolicy", "ELASTIC");
		assertTrue(enabled(settings, "showSparks"));
		choose(settings, "collisionPolicy", "MERGERS");
		assertTrue(enabled(settings, "showSparks"));
		// PM turns off the collision settings and turns on the grid and mesh settings.
		choose(settings, "forceCalculator", "PM");
		assertFalse(enabled(settings, "collisionPolicy"));
		assertFalse(enabled(settings, "showSparks"));
		assertTrue(enabled(settings, "displayGrid"));
		assertTrue(enabled(settings, "displayMeshPoints"));
		assertTrue(enabled(settings, "meshDensity"));
		choose(settings, "forceCalculator", "DIRECT");
		// Back on DIRECT, showSparks is enabled again, because collisionPolicy still holds
		// MERGERS.
		assertTrue(enabled(settings, "showSparks"));

		// The click toggles the checkbox from its default true to false, and turning boundaries
		// off enables restoreParticles.
		settings.findPreference("boundaryConditions").performClick(settings.getPreferenceScreen());
		assertFalse(prefs().getBoolean("boundaryConditions", true));
		assertTrue(enabled(settings, "restoreParticles"));
	}

	@Test
	public void seekBarAndPickerChoicesReachTheNextSimulation() {
		SetPrefs settings = open();
		AlertDialog dialog = click(settings, "particleCount");
		SeekBar bar = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The bar's range runs up to maxBodies, and it starts at the default of 10.
		assertEquals(NBodyGame.maxBodies, bar.getMax());
		assertEquals(10, bar.getProgress());
		bar.setProgress(25);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(25, prefs().getInt("particleCount", 0));

		dialog = click(settings, "chooseStar");
		((RadioButton) dialog.findViewById(R.id.radioButton2)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, prefs().getInt("chooseStar", 0));

		dialog = click(settings, "chooseBh");
		((RadioButton) dialog.findViewById(R.id.radioButton3)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, prefs().getInt("chooseBh", 0));
		// a change that its listener turns down is not kept
		settings.findPreference("chooseBh").setOnPreferenceChangeListener((preference, value) -> false);
		dialog = click(settings, "chooseBh");
		((RadioButton) dialog.findViewById(R.id.radioButton1)).setChecked(true);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, prefs().getInt("chooseBh", 0));

		// A main screen started now builds its game from the stored choices: 25 bodies, no black
		// hole because chooseBh is 2, and star sprite 1.
		ActivityController<NBodyActivity> main = Robolectric.buildActivity(NBodyActivity.class).setup();
		NBodyGame game = NBodyGame.singleton();
		assertEquals(25, game.bodies.mCount);
		assertFalse(game.bh);
		assertEquals(1, NBodyGame.starSprite);
		main.pause().stop().destroy();
	}

	@Test
	public void aChangedSettingReloadsTheSimulationBackOnTheMainScreen() {
		ActivityController<NBodyActivity> main = Robolectric.buildActivity(NBodyActivity.class).setup();
		NBodyGame before = NBodyGame.singleton();
		shadowOf(main.get()).clickMenuItem(R.id.item_settings);
		// The settings screen is built from the intent the main screen started for a result. After
		// the choice, the main screen's resume is expected to build a new game with gstrength 2.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(SetPrefs.class.getName(), intent.getComponent().getClassName());
		SetPrefs settings = Robolectric.buildActivity(SetPrefs.class, intent).setup().get();
		choose(settings, "gStrength", "2.0");
		main.pause().resume();
		assertNotEquals(before, NBodyGame.singleton());
		assertEquals(2.0, NBodyGame.gstrength, 1e-6);
		main.pause().stop().destroy();
	}

	@Test
	public void theColourTouchedOrTheDefaultBecomesTheBackground() {
		SetPrefs settings = open();
		// An image path is set first, to show that picking a colour clears it.
		prefs().edit().putString("bgImage", "/some/image.jpg").commit();
		AlertDialog dialog = click(settings, "bgColor");
		assertTrue(dialog instanceof ColorPickerDialog);
		View palette = ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		// second hue column, orange; the top row is the brightest
		palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 45, 5, 0));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		int color = prefs().getInt("bgColor", 0);
		assertEquals(255, Color.red(color));
		assertTrue(Color.green(color) > Color.blue(color));
		// The image path is stored as an empty string, and both summaries follow the new values.
		assertEquals("", prefs().getString("bgImage", null));
		assertEquals("Color currently selected: " + color, settings.findPreference("bgColor").getSummary());
		assertEquals("No background image selected", settings.findPreference("bgImage").getSummary());

		// The neutral button stores the default colour, black.
		press(click(settings, "bgColor"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Color.BLACK, prefs().getInt("bgColor", 0));
	}

	@Test
	public void aPickedImageIsCroppedToAPowerOfTwoSavedAndDrawnAsTheBackground() throws Exception {
		// External storage is marked as mounted before the pick, because the copied image is saved
		// under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = tmp.newFile("photo.png");
		// A 300 by 200 picture, so neither side is a power of two.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
		SetPrefs settings = open();
		settings.findPreference("bgImage").performClick(settings.getPreferenceScreen());
		// The preference starts a chooser for a result, and the picked file comes back as the
		// result's data URI.
		Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		String path = prefs().getString("bgImage", null);
		// The image is stored as NBodyBG.jpg in a folder named com.syterio.android under external
		// storage. The summary shows the path of the picked file instead.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "com.syterio.android/NBodyBG.jpg").getPath(), path);
		assertTrue(new File(path).isFile());
		assertEquals("Background image selected: " + picked.getPath(), settings.findPreference("bgImage").getSummary());

		ActivityController<NBodyActivity> main = Robolectric.buildActivity(NBodyActivity.class).setup();
		GameRenderer renderer = new GameRenderer(RuntimeEnvironment.getApplication(), 320, 470);
		// onSurfaceCreated loads the textures through a recording GL. Texture 2 comes out 128 by
		// 128, which is the largest power of two no greater than 200, the picture's shorter side.
		renderer.onSurfaceCreated(new RecordingGL().gl, null);
		assertEquals(128, TextureHandler.getTexture(2).mWidth);
		assertEquals(128, TextureHandler.getTexture(2).mHeight);
		assertTrue(NBodyGame.background.display());
		main.pause().stop().destroy();
	}
}

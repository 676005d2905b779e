/*
 * Drives NBodyActivity through its lifecycle under Robolectric and prints what the screen and the
 * shared NBodyGame singleton hold. It samples body positions before and after a one-second pause
 * and again after a restart, then tears the activity down.
 */
package com.syterio.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetra.core.game.NBodyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches NBodyActivity the way Robolectric starts an app, lets the game thread step,
 * prints what the screen holds and finishes the activity. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so the game is running before anything is read.
		ActivityController<NBodyActivity> controller = Robolectric.buildActivity(NBodyActivity.class).setup();
		NBodyActivity activity = controller.get();
		System.out.println("Started " + activity.getClass().getSimpleName() + " " + NBodyActivity.versionName);
		print(activity.getWindow().getDecorView(), "");
		NBodyGame game = NBodyGame.singleton();
		System.out.println(game.bodies.mCount + " bodies (black hole: " + game.bh + "), method "
				+ NBodyGame.forceMethod + ", speed " + game.dtscale);
		String before = positions(game);
		// The one-second sleep lets the game thread advance, so the two printouts should differ.
		Thread.sleep(1000);
		System.out.println("positions:       " + before);
		System.out.println("after 1 s:       " + positions(game));
		shadowOf(activity).clickMenuItem(R.id.item_restart);
		// The singleton is looked up again rather than reusing game, so this prints whatever
		// instance exists after the restart click.
		System.out.println("restarted:       " + positions(NBodyGame.singleton()));
		controller.pause().stop().destroy();
		System.out.println("Finished");
	}

	private static void print(View v, String indent) {
		// Only views with an id are printed, and only those deepen the indent, so unnamed
		// containers leave no line or level.
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text
					+ (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
	}

	private static String positions(NBodyGame game) {
		StringBuilder s = new StringBuilder();
		// Caps the output at the first four bodies, and prints fewer when there are fewer bodies.
		for (int i = 0; i < Math.min(4, game.bodies.mCount); i++)
			s.append(game.bodies.get(i)).append(' ');
		return s.toString();
	}
}

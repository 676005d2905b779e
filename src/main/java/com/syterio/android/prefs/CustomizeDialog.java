package com.syterio.android.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.TextView;

import com.syterio.android.GameThread;
import com.syterio.android.NBodyActivity;
import com.syterio.android.R;

/**
 * The about dialog: the controls and settings explained, and the version. However it closes, the
 * GL view and the game thread that were paused for it run again.
 */
public class CustomizeDialog extends Dialog {

	public CustomizeDialog(Activity activity, final GLSurfaceView view, final GameThread thread) {
		super(activity);
		setTitle(R.string.menu_about);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_info)).setText(activity.getString(R.string.version, NBodyActivity.versionName));
		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				view.onResume();
				thread.unpause();
			}
		});
	}
}

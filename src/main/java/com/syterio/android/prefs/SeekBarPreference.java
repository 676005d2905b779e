/*
 * A dialog preference that holds an int chosen on a seek bar from 0 to the XML max, with the
 * number shown above the bar. The dialog's views are built anew each time it opens, starting from
 * the persisted value or the XML default. The value is written only when the dialog closes with a
 * positive result and the change listener accepts it.
 */
package com.syterio.android.prefs;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that stores an int from 0 to android:max, chosen on a seek bar in its dialog
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Namespace used to read android:defaultValue and android:max from the XML attributes.
	 */
	private static final String androidns="http://schemas.android.com/apk/res/android";

	private int mDefault, mMax;
	private SeekBar mSeekBar;
	private TextView mValueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the attributes, the default is 0 and the max is 100.
		mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
		mMax = attrs.getAttributeIntValue(androidns, "max", 100);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		mValueText = new TextView(getContext());
		mSeekBar = new SeekBar(getContext());
		// The max is set before the progress, so a starting value above the bar's initial max of
		// 100 is not clamped.
		mSeekBar.setMax(mMax);
		mSeekBar.setOnSeekBarChangeListener(this);
		int value = shouldPersist() ? getPersistedInt(mDefault) : mDefault;
		mSeekBar.setProgress(value);
		mValueText.setText(String.valueOf(value));
		layout.addView(mValueText);
		layout.addView(mSeekBar);
		return layout;
	}

	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		mValueText.setText(String.valueOf(value));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int value = mSeekBar.getProgress();
			// A cancel, or a veto from the change listener, leaves the stored value as it was.
			if (callChangeListener(value) && shouldPersist())
				persistInt(value);
		}
	}
}

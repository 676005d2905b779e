/*
 * Shows a palette of 13 by 6 colour cells, with a strip below it that shows the colour picked.
 * Touching a cell stores its colour in mColor, which the palette view and the confirm button
 * share. Confirm passes mColor and the key to the listener, while the default button passes
 * defaultColor and leaves mColor as it is.
 */
package com.syterio.android.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.syterio.android.R;

/**
 * A dialog with a palette: the colour touched is shown in the strip below it, and the confirm
 * button hands it to the listener; the default button hands on the default colour instead.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	/**
	 * Palette cells: a grey column from white to black, then one column per hue, darker downwards.
	 */
	private static final int COLUMNS = 13, ROWS = 6;

	private int mColor;

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, final String key,
			int initialColor, final int defaultColor) {
		super(context);
		mColor = initialColor;
		setTitle(R.string.settings_bg_color_dialog);
		setView(new PaletteView(context));
		setButton(BUTTON_POSITIVE, context.getString(R.string.settings_bg_color_confirm), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(key, mColor);
			}
		});
		setButton(BUTTON_NEUTRAL, context.getString(R.string.settings_default_color_confirm), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(key, defaultColor);
			}
		});
	}

	/**
	 * Column 0 runs the value from 1 down to 0 over ROWS - 1 steps, so row 0 is white and row 5 is
	 * black. The other columns take hue (column - 1) * 30°, so column 5 is 120°. Their value is 1
	 * - row / 6, which ends at 1/6 and never reaches black.
	 */
	static int colorAt(int column, int row) {
		if (column == 0)
			return Color.HSVToColor(new float[] { 0, 0, 1 - row / (float) (ROWS - 1) });
		return Color.HSVToColor(new float[] { (column - 1) * 360f / (COLUMNS - 1), 1, 1 - row / (float) ROWS });
	}

	private class PaletteView extends View {
		private final Paint mPaint = new Paint();
		private final int mCell;

		PaletteView(Context context) {
			super(context);
			// Cells are 20 density-independent pixels, so the palette keeps its physical size
			// across screen densities.
			mCell = (int) (20 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The extra row holds the strip that shows mColor. The measure specs from the parent
			// are not consulted.
			setMeasuredDimension(COLUMNS * mCell, (ROWS + 1) * mCell);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < COLUMNS; i++)
				for (int j = 0; j < ROWS; j++) {
					mPaint.setColor(colorAt(i, j));
					canvas.drawRect(i * mCell, j * mCell, (i + 1) * mCell, (j + 1) * mCell, mPaint);
				}
			mPaint.setColor(mColor);
			canvas.drawRect(0, ROWS * mCell, COLUMNS * mCell, (ROWS + 1) * mCell, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int column = (int) (event.getX() / mCell), row = (int) (event.getY() / mCell);
			// Touches on the strip, where row equals ROWS, fall outside this check and change
			// nothing.
			if (column >= 0 && column < COLUMNS && row >= 0 && row < ROWS) {
				mColor = colorAt(column, row);
				invalidate();
			}
			// Returning true for every event keeps the moves of a drag coming, so sliding a finger
			// over the palette keeps updating the choice.
			return true;
		}
	}
}

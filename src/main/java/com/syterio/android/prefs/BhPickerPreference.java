/*
 * Stores an int from 0 to 2 chosen with three radio buttons in a dialog. onCreateDialogView
 * inflates the layout, records the three button ids and calls onSetInitialValue, which checks the
 * button for the persisted value. onDialogClosed maps the checked button back to 0, 1 or 2 and
 * persists it. onSetInitialValue uses radioGroup, so it needs the dialog view built first.
 */
package com.syterio.android.prefs;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syterio.android.R;

/**
 * A custom preference offering a choice among three options with radio buttons
 */
public class BhPickerPreference extends DialogPreference {

	private static final String androidns="http://schemas.android.com/apk/res/android";

	private int mDefault=0;
	private int mValue;
	private RadioGroup radioGroup; 
	private RadioButton radio1, radio2, radio3;
	private int id1, id2, id3;
	private Context mContext;

	public BhPickerPreference(Context context, AttributeSet attrs) 
	{
		super(context,attrs); 
		mContext = context;

		// Falls back to 0 when android:defaultValue is absent.
		mDefault = attrs.getAttributeIntValue(androidns,"defaultValue",0);
	}

	@Override 
	protected View onCreateDialogView() {
		LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A picker with the same ids may name another layout in android:dialogLayout, as chooseStar does.
		View v = li.inflate(getDialogLayoutResource() != 0 ? getDialogLayoutResource() : R.layout.bhpicker, null);

	 	radioGroup = (RadioGroup) v.findViewById(R.id.bhPicker);
		radioGroup.setSaveEnabled(true);
		radio1 = (RadioButton) v.findViewById(R.id.radioButton1);
		radio2 = (RadioButton) v.findViewById(R.id.radioButton2);
		radio3 = (RadioButton) v.findViewById(R.id.radioButton3);
	 	id1 = radio1.getId();
	 	id2 = radio2.getId();
	 	id3 = radio3.getId();
	 	
		// Passing true reads the persisted int, using mDefault when nothing is stored yet.
		onSetInitialValue(true,mDefault);
			 		
		return(v); 
	} 

	protected void onSetInitialValue(boolean restore, int defaultValue) 
	{ 
		super.onSetInitialValue(restore, defaultValue);
		
		if(restore) 
			mValue = shouldPersist()?getPersistedInt(defaultValue):defaultValue; 
		else 
			mValue = defaultValue;
		
		// Values outside 0 to 2 check no button here, so the group keeps its checked state from
		// the layout.
		switch (mValue){
		case 0:
			radioGroup.check(id1);
			break;
		case 1:
			radioGroup.check(id2);
			break;
		case 2:
			radioGroup.check(id3);
			break;
		}
	} 

	@Override 
	protected void onDialogClosed(boolean positiveResult)  
	{ 
		super.onDialogClosed(positiveResult); 
			if(positiveResult) { 
			
			int selectedId = radioGroup.getCheckedRadioButtonId();

		    // With nothing checked, the id is -1, so mValue keeps its earlier value.
		    if (selectedId == id1)
		    	mValue = 0;
		    if (selectedId == id2)
		    	mValue = 1;
		    if (selectedId == id3)
				mValue = 2;
			
		    // The listener may turn the choice down; only an accepted one is persisted.
		    if (callChangeListener(mValue) && shouldPersist())
		    	persistInt(mValue); 
		} 
	}

}

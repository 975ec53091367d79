/*
 * A popup number picker that reads "max" and "cur" from its intent and limits choices to the range
 * 1 to max. The set button returns the chosen value minus one as "index" with RESULT_OK.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import net.simonvt.widget.NumberPicker;

public class NumberPickerActivity extends Activity implements View.OnClickListener {
	NumberPicker main_picker;
	ImageButton set_button;
	ImageButton input_button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_numberpicker);

		main_picker = (NumberPicker) findViewById(R.id.number_main);
		set_button = (ImageButton) findViewById(R.id.set_index_btn);
		input_button = (ImageButton) findViewById(R.id.input_index_btn);
		TextView popup_title = (TextView) findViewById(R.id.text_popup_title);

		Intent intent = getIntent();
		// If the extras are missing, both default to 1, which gives a fixed range of 1 to 1.
		int MaxNum = intent.getIntExtra("max", 1);
		int CurNum = intent.getIntExtra("cur", 1);
		main_picker.setMinValue(1);
		main_picker.setMaxValue(MaxNum);
		main_picker.setValue(CurNum);
		main_picker.setFocusable(true);
		main_picker.setFocusableInTouchMode(true);
		set_button.setOnClickListener(this);
		input_button.setOnClickListener(this);
		popup_title.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch(id){
		case R.id.input_index_btn:
			main_picker.directEdit();
			break;
		case R.id.set_index_btn:
			// Clearing focus first lets the picker take in a value still being typed in its input
			// field before getValue reads it.
			main_picker.clearFocus();	
			Intent intent = new Intent();
			// the returned index is zero-based
			intent.putExtra("index", main_picker.getValue() - 1);
			// For example, picking 5 sends back an index of 4.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}

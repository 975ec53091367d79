// Stand-in for the net.simonvt NumberPicker library: the members NumberPickerActivity calls,
// handed on to android.widget.NumberPicker.
package net.simonvt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	/** Lets the user type the number: focuses the picker's text field and opens the keyboard. */
	public void directEdit() {
		EditText input = findInput();
		if (input == null)
			return;
		input.requestFocus();
		input.selectAll();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(input, 0);
	}

	/** Takes in a typed number, within the range, before focus leaves the picker. */
	@Override
	public void clearFocus() {
		EditText input = findInput();
		if (input != null) {
			try {
				int typed = Integer.parseInt(input.getText().toString().trim());
				setValue(Math.max(getMinValue(), Math.min(getMaxValue(), typed)));
			} catch (NumberFormatException e) {
				// nothing typed: the value stays
			}
		}
		super.clearFocus();
	}

	private EditText findInput() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof EditText)
				return (EditText) getChildAt(i);
		return null;
	}
}

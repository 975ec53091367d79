/*
 * Shows and edits pedometer settings: body weight, stride length and a daily step goal, all stored
 * as strings in the private "Pedometer_Pref" preferences. The calorie goal is never stored; it is
 * recomputed from the stored weight and the step goal. Touching a value opens an InputDialog
 * filled with that value, and saving it checks the range, writes the preference and updates the
 * screen. Step and calorie entries are applied by moving the SeekBar. onProgressChanged then
 * rounds the step goal to a multiple of 500, saves it and refreshes the step and calorie text,
 * with the static mProgressCount as the last applied goal.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.android.BTServiceSBongo.R;

public class PedometerSettingActivity extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "PedometerSettingActivity";
    private static final int WEIGHT = 0;
    private static final int STRIDE = 1;
    private static final int STEP = 2;
    private static final int CALORIE = 3;

    /**
     * Last step goal the SeekBar applied, already rounded to 500. onProgressChanged writes only
     * when a new rounded value differs from it. Being static, it is shared by every instance of
     * this activity and outlives any one of them.
     */
    private static int mProgressCount = 0;

    /**
     * Holds "preference_pedometer_weight", "preference_pedometer_stride" and
     * "preference_pedometer_aim_step", each stored as a decimal string.
     */
    SharedPreferences mPref = null;

    /**
     * Defaults to 0, which equals WEIGHT, until a value view is touched.
     */
    private int mCurrentState;
    private TextView mWeightInfoTextView;
    private TextView mWeightValueTextView;
    private TextView mStrideInfoTextView;
    private TextView mStrideValueTextView;
    private TextView mStepInfoTextView;
    private TextView mStepValueTextView;
    private TextView mCalorieValueTextView;

    /**
     * The dialog now on screen, or null. startMode opens one only while this is null, and the
     * dialog clears it again when it closes.
     */
    InputDialog mInputDialog = null;

    private SeekBar mStepSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pedometer_setting);

        mPref = getSharedPreferences("Pedometer_Pref", MODE_PRIVATE);

        mWeightValueTextView = (TextView) findViewById(R.id.textview_weight_value);
        mStrideValueTextView = (TextView) findViewById(R.id.textview_stride_value);
        mStepValueTextView = (TextView) findViewById(R.id.textview_step_value);
        mCalorieValueTextView = (TextView) findViewById(R.id.textview_calorie_value);

        mStepSeekBar = (SeekBar) findViewById(R.id.stepSeekBar);

        // Touch listeners, not click listeners, open the dialogs. A single tap sends several touch
        // events, and startMode's null check keeps it to one dialog.
        mWeightValueTextView.setOnTouchListener(this);
        mStrideValueTextView.setOnTouchListener(this);
        mStepValueTextView.setOnTouchListener(this);
        mCalorieValueTextView.setOnTouchListener(this);
        mStepSeekBar.setOnSeekBarChangeListener(this);
        
        // mPref에 저장된 데이터값 호출
        // 값 호출 및 설정
        initValue();
    }

    /**
     * Loads the stored values, using 65 kg, 70 cm and 10000 steps when a key is missing, and shows
     * each with its unit suffix. The dialog later strips these suffixes to refill its input, so
     * both places must use the same suffix text.
     */
    private void initValue() {
        String weight = mPref.getString("preference_pedometer_weight", "65");
        String stride = mPref.getString("preference_pedometer_stride", "70");
        String step = mPref.getString("preference_pedometer_aim_step", "10000");
        int step_int = Integer.valueOf(step);
        // Uses the stored weight, so with the defaults this gives 65 * 0.708 * 10000 / 1000 =
        // 460.2, shown as 460 kcal.
        int calorie = calculateCalorie(step_int);

        String hWeight = weight + " kg";
        String hStride = stride + " cm";
        String hStep = step + " " + getString(R.string.pedometer_settings_step);
        String hCalo = calorie + " kcal";
        
        mWeightValueTextView.setText(hWeight);
        mStrideValueTextView.setText(hStride);
        mStepValueTextView.setText(hStep);
        mCalorieValueTextView.setText(hCalo);
        // If the progress changes, this can call onProgressChanged, which may write the goal back
        // rounded down to 500 and rewrite the step and calorie text.
        mStepSeekBar.setProgress(step_int);

        changeMode(mCurrentState);
    }
    
    /**
     * Syncs mProgressCount with the stored goal on every resume. A stale count would make
     * onProgressChanged skip a needed save or write one that is not needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        String step = mPref.getString("preference_pedometer_aim_step", "10000");
        int step_int = Integer.valueOf(step);
        mProgressCount = step_int;
    }

    // Opens the input dialog for the given state, unless one is already shown.
    private void startMode(int _state) {
        // A second touch event that arrives while a dialog is open does nothing, because
        // mInputDialog is still set.
        if (mInputDialog == null) {
            switch (_state) {
                // for weight.
                case WEIGHT:
                    mInputDialog = new InputDialog(this, WEIGHT);
                    mInputDialog.show();
                    break;

                // for stride.
                case STRIDE:
                    mInputDialog = new InputDialog(this, STRIDE);
                    mInputDialog.show();
                    break;

                // for step.
                case STEP:
                	mInputDialog = new InputDialog(this, STEP);
                    mInputDialog.show();
                    break;

                // for calorie
                case CALORIE:
                	mInputDialog = new InputDialog(this, CALORIE);
                    mInputDialog.show();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each value view records its state, then opens that state's dialog. Views with other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.textview_weight_value:
                mCurrentState = WEIGHT;
                changeMode(mCurrentState);
                startMode(mCurrentState);
                break;

            case R.id.textview_stride_value:
                mCurrentState = STRIDE;
                changeMode(mCurrentState);
                startMode(mCurrentState);
                break;

            case R.id.textview_step_value:
                mCurrentState = STEP;
                changeMode(mCurrentState);
                startMode(mCurrentState);
                
                break;

            case R.id.textview_calorie_value:
                mCurrentState = CALORIE;
                changeMode(mCurrentState);
                startMode(mCurrentState);
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so later touch events of the same gesture
        // still arrive and hit startMode's guard.
        return false;
    }
    
    
    /**
     * Calories = weight (kg) * 0.708 * steps / 1000, rounded to the nearest integer. Weight is
     * read from preferences on each call, so a weight must be committed before this is called. For
     * example, 70 kg and 8000 steps give 396.48, which becomes 396. A step of 0 or less is raised
     * to 1, so 65 kg gives 0.046, which rounds to 0.
     */
    private int calculateCalorie(int step) {
        String weight = mPref.getString("preference_pedometer_weight", "65");

        // step은 최소 1로 계산한다.
        if (step <= 0) {
            step = 1;
        }

        double calo = (Integer.parseInt(weight) * 0.708 * step / 1000 );

        return (int) Math.round(calo);
    }
    
    
    /**
     * Inverse of calculateCalorie: steps = calories * 1000 / (weight * 0.708), rounded. With 65
     * kg, 460 kcal gives 460000 / 46.02 = 9995.65, so 9996 steps. That is why a round trip through
     * calories rarely lands back on the same step count.
     */
    private int calculateStep(int calo) {
        String weight = mPref.getString("preference_pedometer_weight", "65");

        double calo_d = (calo * 1000 ) / (Integer.parseInt(weight) * 0.708);

        return (int) Math.round(calo_d);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The rounding below works whatever the SeekBar's maximum is. For example, progress 10730
        // gives 10730 / 500 = 21, so 10500, and progress 300 gives 0, which is raised to 1, so
        // 500.
        int DEFAULT_PEDOMETER_AIM_STEP_UNIT = 500;
        // progress 값 유효성 처리
        // 500 단위로 내림하고, 최소값은 500으로 한다.
        int value = (progress / DEFAULT_PEDOMETER_AIM_STEP_UNIT);
        
        if (value == 0) {
            value = 1;
        }

        int chkValue = value * DEFAULT_PEDOMETER_AIM_STEP_UNIT;
        
        // 기존 값과 동일할시 동작하지 않게
        if (mProgressCount != chkValue) {
            // 로컬변수 업데이트
            mProgressCount = chkValue;     

            // 변화가 일어나면 칼로리 수치도 바뀜.
            mCalorieValueTextView.setText(calculateCalorie(mProgressCount) + " kcal");
            // The calorie text is built from the new goal and the stored weight, so it matches the
            // text initValue would build.
            mStepValueTextView.setText(mProgressCount + " " + getString(R.string.pedometer_settings_step));
            
            // 설정값 보관
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("preference_pedometer_aim_step", "" + mProgressCount);
            // commit writes at once, so onResume and calculateCalorie read the new goal straight
            // after this.
            mEditor.commit();
        }
    }
    

    /**
     * Called with the current state after each touch and at the end of initValue. Each case is
     * empty, so the call has no effect on the screen.
     */
    private void changeMode(int _state) {
        switch (_state) {
        case WEIGHT:
            break;

        case STRIDE:
            break;

        case STEP:
            break;

        case CALORIE:
            break;

        default:
            break;
        }
    }
    

    /**
     * A dialog for editing one setting, chosen by mType. It reads and writes the outer activity's
     * views, preferences and mInputDialog, so it must live only while the activity does. Every way
     * it closes clears mInputDialog so that another dialog can open.
     */
    class InputDialog extends Dialog implements android.view.View.OnClickListener {

        int mType;
        ImageView mTitleimg;
        ImageView mContentimg;

        EditText mInput;
        TextView mUnit;

        ImageButton mSaveButton;
        ImageButton mCancelButton;

        /**
         * Picks the layout (stride has its own), sets the title and content images, fills the
         * input from the text now shown with the unit removed, and caps its length to the digits
         * that onClick accepts.
         */
        public InputDialog(Context context, int _type) {
            super(context);

            mType = _type;
            
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent decor view lets the layout's own artwork serve as the whole dialog
            // background.
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            if ( mType == STRIDE ) {
                setContentView(R.layout.pedometer_settings_stride_input_dialog);
            } else {
                setContentView(R.layout.pedometer_settings_input_dialog);
            }
            
            mTitleimg = (ImageView) findViewById(R.id.dialog_title);
            mContentimg = (ImageView) findViewById(R.id.dialog_content);
            
            mInput = (EditText) findViewById(R.id.dialog_input);
            
            mUnit = (TextView) findViewById(R.id.dialog_unit);
            mSaveButton = (ImageButton) findViewById(R.id.input_dialog_save_button);
            mCancelButton = (ImageButton) findViewById(R.id.input_dialog_cancel_button);
            // OK button touch event
            mSaveButton.setOnClickListener(this);

            // Calcel button touch event
            mCancelButton.setOnClickListener(this);
            
            // 전달받은 mType 값에 따라 문자열을 사용한다.
            mType = _type;
            // One length filter replaces any filters set by the layout. Its caps (3, 3, 5 and 4
            // characters) match the length checks in onClick.
            InputFilter[] filters = new InputFilter[1];

            switch (mType) {
            case WEIGHT:
                mTitleimg.setImageResource(R.drawable.pedometer_settings_dialog_title_kg);
                mContentimg.setImageResource(R.drawable.pedometer_settings_dialog_content_kg);

                String weight = mWeightValueTextView.getText().toString();
                mInput.setText(weight.replace(" kg", ""));
                // Places the cursor after the filled text, so typing adds to it or backspace
                // removes from it.
                mInput.setSelection(mInput.length());

                filters[0] = new InputFilter.LengthFilter(3);

                mInput.setFilters(filters);
                mUnit.setText("kg");
                break;

            case STRIDE:
                mTitleimg.setImageResource(R.drawable.pedometer_settings_dialog_title_stride);
                mContentimg.setImageResource(R.drawable.pedometer_settings_dialog_content_stride);

                String stride = mStrideValueTextView.getText().toString();
                mInput.setText(stride.replace(" cm", ""));
                mInput.setSelection(mInput.length());
                
                filters[0] = new InputFilter.LengthFilter(3);

                mInput.setFilters(filters);
                mUnit.setText("cm");
                break;

            case STEP:
                mTitleimg.setImageResource(R.drawable.pedometer_settings_dialog_title_step);
                mContentimg.setImageResource(R.drawable.pedometer_settings_dialog_content_step);

                String step = mStepValueTextView.getText().toString();
                // The step suffix is a string resource, so the same getString call is needed to
                // strip it as was used to add it.
                mInput.setText(step.replace(" " + getString(R.string.pedometer_settings_step), ""));
                mInput.setSelection(mInput.length());
                
                filters[0] = new InputFilter.LengthFilter(5);
                mInput.setFilters(filters);

                mUnit.setText(R.string.pedometer_settings_step);
                break;

            case CALORIE:
                mTitleimg.setImageResource(R.drawable.pedometer_settings_dialog_title_kcal);
                mContentimg.setImageResource(R.drawable.pedometer_settings_dialog_content_kcal);

                String calorie = mCalorieValueTextView.getText().toString();
                mInput.setText(calorie.replace(" kcal", ""));
                mInput.setSelection(mInput.length());

                // Four characters hold the largest calorie goal the 50000-step limit allows at 200
                // kg, 200 * 0.708 * 50 = 7080.
                filters[0] = new InputFilter.LengthFilter(4);
                mInput.setFilters(filters);

                mUnit.setText("kcal");
                break;
            }
        }

        /** Saves the input on the save button; any click closes the dialog. */
        @Override
        public void onClick(View v) {
            // Input that fails a check only shows a toast and saves nothing. The dialog still
            // closes below, so the user must touch the value again to retry.
            if (v == mSaveButton) { // save
                switch (mType) {
                case WEIGHT:
                	String input_weight = mInput.getText().toString();
                    int length_weight = input_weight.length();

                    // The length check rejects empty input before Integer.valueOf, and keeps the
                    // number below 4 digits.
                    if (length_weight > 0 && length_weight < 4) {
                        int weight = Integer.valueOf(input_weight);
                        
                        if (10 <= weight && weight <= 200) {
                            String set_weight = input_weight + " kg";
                            // Preference 입력값 쓰기.
                            SharedPreferences.Editor mEditor = mPref.edit();
                            // Written before calculateCalorie on the next line runs, because that
                            // method reads the weight from preferences. The calorie text then uses
                            // the new weight with the current goal.
                            mEditor.putString("preference_pedometer_weight", input_weight);
                            mEditor.commit();

                            mWeightValueTextView.setText(set_weight);
                            mCalorieValueTextView.setText(calculateCalorie(mProgressCount) + " kcal");
                        } else {
                            Toast weight_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_weight), Toast.LENGTH_SHORT);
                            weight_validation.setGravity(Gravity.CENTER, 0, 0);
                            weight_validation.show();
                        }
                    } else {
                        Toast weight_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_weight), Toast.LENGTH_SHORT);
                        weight_validation.setGravity(Gravity.CENTER, 0, 0);
                        weight_validation.show();
                    }
                    break;

                case STRIDE:
                	String input_stride = mInput.getText().toString();
                    int length_stride = input_stride.length();

                    if (length_stride > 0 && length_stride < 4) {
                        int stride = Integer.valueOf(input_stride);
                        
                        // Stride is only stored and shown. Nothing shown here uses it in a
                        // calculation.
                        if (10 <= stride && stride <= 300) {
                            String set_stride = input_stride + " cm";
                            // Preference 입력값 쓰기.
                            SharedPreferences.Editor mEditor = mPref.edit();
                            mEditor.putString("preference_pedometer_stride", input_stride);
                            mEditor.commit();
                            mStrideValueTextView.setText(set_stride);
                        } else {
                            Toast stride_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_stride), Toast.LENGTH_SHORT);
                            stride_validation.setGravity(Gravity.CENTER, 0, 0);
                            stride_validation.show();
                        }
                    } else {
                        Toast stride_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_stride), Toast.LENGTH_SHORT);
                        stride_validation.setGravity(Gravity.CENTER, 0, 0);
                        stride_validation.show();
                    }
                	break;

                case STEP:
                    String input_step = mInput.getText().toString();

                    int step = 0;
                    int length_step = input_step.length();

                    // Up to five digits; the accepted range is 500 to 50000 steps inclusive.
                    if (length_step > 0 && length_step < 6) {
                        step = Integer.valueOf(input_step);
                        if (500 <= step && step <= 50000) {
                            // Preference 입력값 쓰기.
                            SharedPreferences.Editor mEditor = mPref.edit();
                            // The step is stored rounded down to 500, as onProgressChanged rounds
                            // it; that method only saves when the rounded value changes. For
                            // example, 10730 is stored as 10500.
                            mEditor.putString("preference_pedometer_aim_step", String.valueOf(step / 500 * 500));
                            mEditor.commit();

                            // The raw value is passed, and onProgressChanged rounds it the same
                            // way. If the rounded value equals mProgressCount, that method does
                            // nothing, and the preference written above is the only record of the
                            // entry.
                            mStepSeekBar.setProgress(step);
                        } else {
                            Toast step_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_step), Toast.LENGTH_SHORT);
                            step_validation.setGravity(Gravity.CENTER, 0, 0);
                            step_validation.show();
                        }
                    } else {
                        Toast step_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), getString(R.string.pedometer_settings_wrong_step), Toast.LENGTH_SHORT);
                        step_validation.setGravity(Gravity.CENTER, 0, 0);
                        step_validation.show();
                    }
                    
                	break;

                case CALORIE:
                	String input_calorie = mInput.getText().toString();
                    
                    int length_calorie = input_calorie.length();
                    
                    // The calorie limits follow the stored weight. At 65 kg they are 2301 (65 *
                    // 0.708 * 50) and 23 (65 * 0.708 * 0.5), so a bigger weight raises both ends.
                    int calorie_high = calculateCalorie(50000);
                    int calorie_low = calculateCalorie(500);
                    
                    // Accepts up to four digits, then checks the value against the limits above,
                    // which are inclusive.
                    if (length_calorie > 0 && length_calorie < 5) {
                        int calorie = Integer.valueOf(input_calorie);
                        
                        if (calorie_low <= calorie && calorie <= calorie_high) {
                            // Converted back to steps with the stored weight. At 65 kg, 1000 kcal
                            // gives 21730 steps, which is stored as 21500.
                            int step_from_calo = calculateStep(calorie);
                            
                            // Preference 입력값 쓰기.
                            SharedPreferences.Editor mEditor = mPref.edit();
                            // Only the aim step is saved, rounded down to 500 and at least 500 as
                            // onProgressChanged rounds it. The calorie text is refreshed there.
                            mEditor.putString("preference_pedometer_aim_step", String.valueOf(Math.max(500, step_from_calo / 500 * 500)));
                            mEditor.commit();
                            
                            mStepSeekBar.setProgress(step_from_calo);
                        } else {
                            // The toast shows the allowed range by putting the two computed limits
                            // between three string resources. The same message is built for
                            // out-of-range values and for inputs of the wrong length.
                            StringBuffer toastMsg = new StringBuffer();
                            toastMsg.append(getString(R.string.pedometer_settings_wrong_calo1));
                            toastMsg.append(calorie_low);
                            toastMsg.append(getString(R.string.pedometer_settings_wrong_calo2));
                            toastMsg.append(calorie_high);
                            toastMsg.append(getString(R.string.pedometer_settings_wrong_calo3));

                            Toast calo_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), toastMsg.toString(), Toast.LENGTH_SHORT);
                            calo_validation.setGravity(Gravity.CENTER, 0, 0);
                            calo_validation.show();
                        }
                    } else {
                        StringBuffer toastMsg_out = new StringBuffer();
                        toastMsg_out.append(getString(R.string.pedometer_settings_wrong_calo1));
                        toastMsg_out.append(calorie_low);
                        toastMsg_out.append(getString(R.string.pedometer_settings_wrong_calo2));
                        toastMsg_out.append(calorie_high);
                        toastMsg_out.append(getString(R.string.pedometer_settings_wrong_calo3));
                        
                        Toast calo_validation = Toast.makeText(PedometerSettingActivity.this.getApplicationContext(), toastMsg_out.toString(), Toast.LENGTH_SHORT);
                        calo_validation.setGravity(Gravity.CENTER, 0, 0);
                        calo_validation.show();
                    }
                	break;

                default:
                    break;
                }
            }

            // Runs for both buttons and after every save, whether it passed or failed, so the
            // dialog never stays open after a click.
            dismiss();
            mInputDialog = null;
        }

        /**
         * Also runs when the dialog is cancelled by back or an outside touch, so mInputDialog is
         * cleared even when neither button is pressed.
         */
        @Override
        public void cancel() {
            dismiss();
            mInputDialog = null;
        }
    }  
    
}

/*
 * Lets the user register one hot call contact, switch hot call on or off, toggle a last call
 * option and choose an entry in the mNote2Listview list, all stored in the "SYS_Pref" preferences.
 * Each change is committed first and then read back to build a command string such as "SHOT:1",
 * passed to BTServiceReceiver.sendSPPCmd(). Adding a contact from the phone book or the manual
 * dialog goes through addContact() and switches hot call on if it was off. Deleting it stores
 * empty strings and switches hot call off.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class HotCallSettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener{
	private static final String TAG = "HotCallSettingsActivity";
	
	private ListView mCallerListview;
	private ArrayAdapter<CharSequence> mCallerAdapter;
	private CheckBox mCheckboxLastCall;

	private ListView mNote2Listview;
	private ArrayAdapter<CharSequence> mNote2Adapter;
	
	private ImageButton mBtnDelete;
	private TextView mTxtName;
	private TextView mTxtNumber;

	/**
	 * Holds the hot call on/off flag, name and number, the last call flag and the mNote2Listview
	 * flag.
	 */
	private SharedPreferences mPref;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_hotcall_settings);
		
		init();
	}
	
	/**
	 * Restores the screen from preferences. In the caller list row 0 means on and row 1 off;
	 * mNote2Listview uses the reverse, row 1 for on and row 0 for off. The setItemChecked() calls
	 * here and the click handlers must keep these mappings matched.
	 */
	public void init(){
		mPref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
		
		mCallerAdapter = ArrayAdapter.createFromResource(this, R.array.hotcall_mode, android.R.layout.simple_list_item_single_choice);
		mCallerListview = (ListView) findViewById(R.id.sosmode_list);
		mCallerListview.setAdapter(mCallerAdapter);
		mCallerListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCallerListview.setOnItemClickListener(this);
		mCallerListview.setItemsCanFocus(true);
		mCallerListview.setItemChecked(mPref.getBoolean("preference_hotcall_onoff", false)?0:1, true);
		
		findViewById(R.id.inputman).setOnClickListener(this);
		findViewById(R.id.phonebook).setOnClickListener(this);
		mBtnDelete = (ImageButton)findViewById(R.id.btnDelete);
		mBtnDelete.setOnClickListener(this);
		
		mTxtName =(TextView)findViewById(R.id.textName);
		mTxtNumber =(TextView)findViewById(R.id.textNumber);
		
		// Name and number are shown only when a number is stored; otherwise the delete button is
		// hidden because nothing can be removed.
		if(mPref.getString("preference_hotcall_number", "").length()>0){
			mTxtName.setText(mPref.getString("preference_hotcall_name", ""));
			mTxtNumber.setText(mPref.getString("preference_hotcall_number", ""));
		}
		else{
			mBtnDelete.setVisibility(View.GONE);
		}
		
		// Last Call Logic
		mCheckboxLastCall = (CheckBox)findViewById(R.id.checkbox_last_call);
		mCheckboxLastCall.setOnClickListener(this);
		mCheckboxLastCall.setChecked(mPref.getBoolean("preference_lastcall_onoff", false));
		
		// 노트2 핫콜
		mNote2Adapter = ArrayAdapter.createFromResource(this, R.array.note2_mode, android.R.layout.simple_list_item_single_choice);
		mNote2Listview = (ListView) findViewById(R.id.note2mode_list);
		mNote2Listview.setAdapter(mNote2Adapter);
		mNote2Listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mNote2Listview.setOnItemClickListener(mNote2ItemClickListener);
		mNote2Listview.setItemsCanFocus(true);
		mNote2Listview.setItemChecked(mPref.getBoolean("preference_note2mode_onoff", false)?1:0, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Handles the four registered views; a delete is confirmed in a dialog before anything
	 * changes.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnDelete:
			new AlertDialog.Builder(this)
			.setMessage(R.string.q_delete)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stores empty strings, which the length checks elsewhere treat as no number.
					addContact("","");
					// Must follow addContact(), which always makes the delete button visible.
					mBtnDelete.setVisibility(View.GONE);
					
					// With no number left, hot call is forced off: row 1 is checked, false is
					// committed and SHOT:0 is sent.
					if(true == mPref.getBoolean("preference_hotcall_onoff", false))
					{
				    	displayDialog(R.string.dialog_error_title, R.string.hotcall_disabled);
						mCallerListview.setItemChecked(1, true);
						SharedPreferences.Editor prefEdit;
						prefEdit = mPref.edit();
						prefEdit.putBoolean("preference_hotcall_onoff",false);
				        prefEdit.commit();
				        
						// Built from the value just committed rather than a literal, so the sent
						// digit matches what is stored.
						String message = "SHOT:"+(String.valueOf(mPref.getBoolean("preference_hotcall_onoff", false)? '1':'0'));	
						new BTServiceReceiver().sendSPPCmd(HotCallSettingsActivity.this, "com.gt.android.BTServiceSBongo.MainMenu", message); /* Send SPP*/
					}
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.show();
			
			break;
			 
            case R.id.checkbox_last_call:
            {
                SharedPreferences.Editor prefEdit;
                prefEdit = mPref.edit();                
                // Stores the checkbox state after the click has toggled it, then sends it as
                // SLST:1 or SLST:0.
                prefEdit.putBoolean("preference_lastcall_onoff", mCheckboxLastCall.isChecked()?true:false);
                prefEdit.commit();
                
                String message = "SLST:"+(String.valueOf(mPref.getBoolean("preference_lastcall_onoff", false)? '1':'0'));  
                new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", message);
                break;
            }
			
		case R.id.inputman:
			inputDialog();
			break;
		case R.id.phonebook:
			// Opens the picker for phone entries; the result arrives in onActivityResult().
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setData(Phone.CONTENT_URI);
			startActivityForResult(i, 0);
			break;
        }
	}
	
	// contact picker...
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(BTServiceConstants.D) Log.v(TAG, "requestCode: "+requestCode+" ,resultCode: "+resultCode);
		// Only the result code is checked; the phone book pick is the only request this screen
		// starts.
		if(resultCode == RESULT_OK){
			// Column 0 is the display name and column 1 the number, in phQuery order; addContact()
			// takes the number first.
			String[] phQuery = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER};
			Cursor cursor = getContentResolver().query(intent.getData(), phQuery, null, null, null);
			if(cursor.moveToFirst()){
				String phNo = cursor.getString(1);
				
				addContact(phNo, cursor.getString(0));
				
				// A newly set number switches hot call on if it was off, committing before sending
				// as the other handlers do.
				if(!mPref.getBoolean("preference_hotcall_onoff", false))
				{
					displayDialog(R.string.setting_hotcall,R.string.hotcall_enabled);
					mCallerListview.setItemChecked(0, true);
					SharedPreferences.Editor prefEdit;
					prefEdit = mPref.edit();
					prefEdit.putBoolean("preference_hotcall_onoff",true);
			        prefEdit.commit();
			        
					String message = "SHOT:"+(String.valueOf(mPref.getBoolean("preference_hotcall_onoff", false)? '1':'0'));	
					new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", message); /* Send SPP*/
				}
			}
			cursor.close();
		}
	}

	 @Override
	    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	        parent.getId();
	    }
	 
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    	if(BTServiceConstants.D) Log.d(TAG, "onNothingSelected");
	    }

		/**
		 * Position 0 asks for hot call on. Without a stored number it becomes position 1: an error
		 * is shown, row 1 is checked again, false is stored and SHOT:0 is still sent.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// hot call cannot be switched on without a registered number
			if(position==0){
		    	if(mPref.getString("preference_hotcall_number", "").length()==0 ){
		    		displayDialog(R.string.dialog_error_title,R.string.sos_contacts_empty);
					mCallerListview.setItemChecked(1, true);
					position=1;
		    	}
		    }
			
			SharedPreferences.Editor prefEdit;
			prefEdit = mPref.edit();
			
			prefEdit.putBoolean("preference_hotcall_onoff",position==0?true:false);
	        prefEdit.commit();
	        
			String message = "SHOT:"+(String.valueOf(mPref.getBoolean("preference_hotcall_onoff", false)? '1':'0'));	
			new BTServiceReceiver().sendSPPCmd(this, "com.gt.android.BTServiceSBongo.MainMenu", message); /* Send SPP*/
		}
		
		/**
		 * Row 1 stores true and row 0 false, then SHLM:1 or SHLM:0 is sent.
		 */
		private AdapterView.OnItemClickListener mNote2ItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences.Editor prefEdit;
				prefEdit = mPref.edit();
				
				prefEdit.putBoolean("preference_note2mode_onoff",position==1?true:false);
				prefEdit.commit();
				
				String message = "SHLM:"+(String.valueOf((mPref.getBoolean("preference_note2mode_onoff", false)?'1':'0')));
				new BTServiceReceiver().sendSPPCmd(HotCallSettingsActivity.this, "com.gt.android.BTServiceSBongo.MainMenu", message);
			}
		};

		/**
		 * Builds the manual entry dialog from a custom layout; its own buttons handle the clicks,
		 * so a failed check leaves the dialog open.
		 */
		public void inputDialog(){
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.dialog_reg_contact, null);
			final EditText editName = (EditText)v.findViewById(R.id.editName);
			final EditText editPhone = (EditText)v.findViewById(R.id.editPhone);
			ImageButton regbtn = (ImageButton) v.findViewById(R.id.reg);
			ImageButton cancelbtn = (ImageButton) v.findViewById(R.id.cancel);
			
			final AlertDialog ad = new AlertDialog.Builder(this).setView(v).show();
			regbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// The name must be non-empty and the phone at least 3 characters long: "12" is
					// rejected and "112" accepted, with no other format check.
					if(editName.getText().length()==0){
						displayDialog(R.string.dialog_error_title,R.string.input_name);
						editName.requestFocus();
					}
					else if(editPhone.getText().length()<3){
						displayDialog(R.string.dialog_error_title,R.string.input_phone);
						editPhone.requestFocus();
					}
					else{
						ad.dismiss();
						addContact(editPhone.getText().toString(), editName.getText().toString());
						
						if(!mPref.getBoolean("preference_hotcall_onoff", false))
						{
							displayDialog(R.string.setting_hotcall,R.string.hotcall_enabled);
							mCallerListview.setItemChecked(0, true);
							SharedPreferences.Editor prefEdit;
							prefEdit = mPref.edit();
							prefEdit.putBoolean("preference_hotcall_onoff",true);
					        prefEdit.commit();
					        
							String message = "SHOT:"+(String.valueOf(mPref.getBoolean("preference_hotcall_onoff", false)? '1':'0'));	
							new BTServiceReceiver().sendSPPCmd(HotCallSettingsActivity.this, "com.gt.android.BTServiceSBongo.MainMenu", message); /* Send SPP*/
						}
					}
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					ad.dismiss();
				}
			});
		}
		
		/**
		 * Resolves both string resources, then shows them through the String overload.
		 */
		public void displayDialog(int title, int body   ) {
			displayDialog(getString(title), getString(body));
		}

		/**
		 * Informational only; OK just closes the dialog.
		 */
		public void displayDialog(String title, String body) {
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(body)
		    .setPositiveButton(android.R.string.ok,
		        new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(
		                    DialogInterface dialog, int which) {
		                // OK button pressed
		            	
		            }
		        })
		     .show();
			
		}
		
		/**
		 * Saves name and number in one commit, shows them and reveals the delete button; it leaves
		 * the hot call flag alone, so each caller sets that itself.
		 */
		public void addContact(String phoneNumber, String name){
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString("preference_hotcall_name", name);
			editor.putString("preference_hotcall_number", phoneNumber);
			editor.commit();
			
			mTxtName.setText(name);
			mTxtNumber.setText(phoneNumber);
			mBtnDelete.setVisibility(View.VISIBLE);
		}
}

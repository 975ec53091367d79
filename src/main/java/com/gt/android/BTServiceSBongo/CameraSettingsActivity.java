/*
 * Screen that either launches the camera app or sends the user to its store page. onResume sets
 * the description and button label according to whether the package has a launch intent. A click
 * repeats that check, then starts the app or opens the market URI.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CameraSettingsActivity extends Activity  implements View.OnClickListener {
	private final static String TAG = "CameraSettingsActivity";
	private TextView textDescription;
	private Button btnExecCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_settings);
		
		textDescription = (TextView) findViewById(R.id.textview_camera_description);
		btnExecCamera = (Button) findViewById(R.id.btnExecCamera);
		btnExecCamera.setOnClickListener(this);
	}

    @Override
	public void onResume() {
		super.onResume();

        // This runs on every resume, so after installing from the store and returning, the screen
        // switches to the run text.
        if (getPackageManager().getLaunchIntentForPackage("com.gttelecom.camera") != null) {
			textDescription.setText(R.string.settings_camera_description_run);
            btnExecCamera.setText(R.string.settings_camera_run);
        } else {
			textDescription.setText(R.string.settings_camera_description_install);
            btnExecCamera.setText(R.string.settings_camera_install);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void
    onStop() {
    	super.onStop();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnExecCamera:
			{
				// Checked again at click time, because the package may have been installed or
				// removed since onResume.
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.gttelecom.camera");
				if(intent != null) {
					startActivity(intent);
				} else {
					// camera app not installed: open its store page
					Intent mIntent= new Intent( Intent.ACTION_VIEW );
					mIntent.setData(Uri.parse("market://details?id=com.gttelecom.camera"));
					startActivity(mIntent);
				}
			}
		}
	}

	/**
	 * Resolves both string resources, then shows the dialog through the String overload.
	 */
	public void displayDialog(int titleID, int messageID) {
		displayDialog(getString(titleID), getString(messageID));
	}
	
	public void displayDialog(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The OK handler is empty, so pressing it only dismisses the dialog.
		alert.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
}

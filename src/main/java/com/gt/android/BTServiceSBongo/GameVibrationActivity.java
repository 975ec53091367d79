/*
 * Shows three tappable items, each opening a web link through ACTION_VIEW, with the link chosen by
 * whether the device language is Korean.
 */
package com.gt.android.BTServiceSBongo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class GameVibrationActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "GameVibrationActivity";
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must precede setContentView(), because window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_vibration);		
        
        findViewById(R.id.txt_homepage).setOnClickListener(this);
        findViewById(R.id.iv_sample).setOnClickListener(this);
        findViewById(R.id.iv_simul).setOnClickListener(this);
	}
    
    @Override
    public void onClick(View v) {
		// Read at each click, so a language change applies on the next tap; only the code "ko", in
		// any case, counts as Korean.
		boolean isKor = getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko");
		Intent intent = new Intent(Intent.ACTION_VIEW);	
		// The intent is started only inside a matching case; other views start nothing.
		switch(v.getId()){
		case R.id.txt_homepage:
			if(isKor){
				intent.setData(Uri.parse("https://www.vendor.example/support/developer.php"));
			}else{
				intent.setData(Uri.parse("https://www.vendor.example/support/developer.php"));
			}
			startActivity(intent);
			break;
		case R.id.iv_sample:
			if(isKor){
				intent.setData(Uri.parse("https://youtu.be/7JoebZNVOU0"));
			}else{
				intent.setData(Uri.parse("https://youtu.be/k0I5MxqrNvA"));
			}
			startActivity(intent);
			break;
		case R.id.iv_simul:
			if(isKor){
				intent.setData(Uri.parse("https://youtu.be/LZJlMm37k3o"));
			}else{
				intent.setData(Uri.parse("https://youtu.be/Zc4poV28aXA"));
			}
			startActivity(intent);
			break;
		}
	}
}

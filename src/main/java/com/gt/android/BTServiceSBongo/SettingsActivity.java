/*
 * Hosts two tabs, each backed by its own settings activity, and swaps their background drawables
 * so the selected tab uses the reversed drawable. A TextToSpeech engine is created in onCreate
 * only to check, in onInit, whether the device language can be spoken; onInit sets tts_inited and
 * language_supported, which onClick reads when the second tab is tapped. The click listener on the
 * second tab view switches to that tab itself, and only after these checks pass; below
 * ICE_CREAM_SANDWICH_MR1 it just shows a version dialog. onDestroy shuts the engine down.
 */
package com.gt.android.BTServiceSBongo;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

public class SettingsActivity extends TabActivity implements TabHost.OnTabChangeListener, TextToSpeech.OnInitListener, View.OnClickListener {
	TabHost tabhost;
	
	public boolean language_supported = false;
	public boolean tts_inited = false;
	
	/**
	 * Child indexes into the tab widget; they match the order of the addTab calls below, so
	 * reordering the tabs means updating both values.
	 */
	public int ETC_Setting = 0;
	public int TTS_Setting = 1;
	
	private TextToSpeech _tts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The engine initializes asynchronously, so until onInit runs tts_inited stays false and
		// tapping the second tab only shows the checking dialog.
		_tts = new TextToSpeech(SettingsActivity.this, (TextToSpeech.OnInitListener) SettingsActivity.this);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_settings);
			
		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("etc_settings").setIndicator(getString(R.string.setting_etc_settings)).setContent(new Intent(this, ETCSettingsActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("tts_settings").setIndicator(getString(R.string.setting_tts_settings)).setContent(new Intent(this, TTSSettingsActivity.class)));
		
		// Tab 0 starts selected, so it gets the reversed drawable; onTabChanged keeps the same
		// pairing on every later switch.
		tabhost.getTabWidget().getChildAt(ETC_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
	    tabhost.getTabWidget().getChildAt(TTS_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget);
	    tabhost.setCurrentTab(ETC_Setting);
	    
	    for(int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
	    {
	    	// Relies on the default indicator layout, which holds a TextView with id
	    	// android.R.id.title.
	    	TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	    	tv.setTextColor(Color.WHITE);
	    	tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    }
	    
		tabhost.setOnTabChangedListener(SettingsActivity.this);
		// Only the second tab gets this listener, so the first tab is selected by normal tab
		// handling while the second goes through onClick's checks.
		tabhost.getTabWidget().getChildTabViewAt(TTS_Setting).setOnClickListener(SettingsActivity.this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Ids must match the tags given to newTabSpec; an unknown id leaves both drawables
		// unchanged.
		if(tabId.equals("etc_settings"))
		{
			tabhost.getTabWidget().getChildAt(ETC_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
	 	    tabhost.getTabWidget().getChildAt(TTS_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget);
		}
		
		else if(tabId.equals("tts_settings"))
		{
			tabhost.getTabWidget().getChildAt(ETC_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget);
	 	    tabhost.getTabWidget().getChildAt(TTS_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
		}
			
	}
	
	@Override
	public void onDestroy()
	{
		if(_tts != null)
		{
			_tts.shutdown();
			_tts = null;
		}
			
		super.onDestroy();
	}
	
	@Override
	public void onInit(int status) {
		// Set even when status is ERROR, in which case language_supported keeps its false value
		// and onClick shows a not-supported dialog.
		tts_inited = true;
		
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		int result = -1;
		if (status == TextToSpeech.SUCCESS) { 
			Locale locale = getResources().getConfiguration().locale;
			
			String language = locale.getLanguage();
			// Korean, Japanese and Chinese are checked against fixed locales, ignoring the
			// device's country; for example a device locale of ja with any country is tested as
			// Locale.JAPAN. Any other language is tested with the full device locale.
			if(language.equalsIgnoreCase("ko"))
				result = _tts.isLanguageAvailable(Locale.KOREA);
			else if(language.equalsIgnoreCase("ja"))
				result = _tts.isLanguageAvailable(Locale.JAPAN);
			else if(language.equalsIgnoreCase("zh"))
				result = _tts.isLanguageAvailable(Locale.CHINESE);
			else
				result =  _tts.isLanguageAvailable(locale);
			
			// Every other result means some level of availability, so language, country or variant
			// support all count as supported.
			if(result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
			{
				language_supported = true;
			}
			else
			{
				language_supported = false;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// On older platforms the tab is never switched; the message shows the device's release
		// string.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			String msg = getResources().getString(R.string.version_not_support) + "\n( " + getResources().getString(R.string.my_android_version) + " : " + Build.VERSION.RELEASE.toString() + " )";
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			if(tts_inited)
			{
				// Same index as TTS_Setting.
				tabhost.setCurrentTab(1);
				if(!language_supported)
				{
					Locale locale = getResources().getConfiguration().locale;
					String language = locale.getLanguage();
					
					// Japanese and Chinese only get an informational dialog, while any other
					// language is offered a market page.
					if(language.equalsIgnoreCase("ja"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
						builder.setMessage(R.string.no_tts_japanese).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else if(language.equalsIgnoreCase("zh"))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
						builder.setMessage(R.string.no_tts_chinese).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
						builder.setMessage(R.string.language_not_support).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Yes opens the market details page for the package named in the
								// URI, then finishes this activity; No does nothing.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setData(Uri.parse("market://details?id=com.google.android.tts"));
								startActivity(intent);
								finish();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
			else
			{
				// The tab is not switched here, so the user has to tap again once onInit has run.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.checking_tts).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}

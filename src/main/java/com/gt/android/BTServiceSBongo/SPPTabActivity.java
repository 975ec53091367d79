/*
 * Hosts three tabs, each showing its own Activity through an Intent, and gives the selected tab
 * the reverse background drawable while the others get the normal one. onCreate adds the tabs in
 * the order of the index constants, selects tab 0, makes the titles white and centred, and only
 * then registers the change listener. onTabChanged maps the tab tag back to its index and restyles
 * every tab.
 */
package com.gt.android.BTServiceSBongo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class SPPTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * The indices follow the addTab order in onCreate, and TAB_Count must equal the number of tabs
	 * added, because onTabChanged fetches every child below it.
	 */
	final public static int SPP_Setting		= 0;
	final public static int Game_Vibration	= 1;
	final public static int Game_List		= 2;
	final public static int TAB_Count		= 3;
	
	TabHost tabhost;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_functions);
		
		tabhost = getTabHost();
			
		tabhost.addTab(tabhost.newTabSpec("spp_setting")
				.setIndicator(getString(R.string.game_setting_title))
				.setContent(new Intent(this, SPPSettingsActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("game_vibration")
				.setIndicator(getString(R.string.game_vibration_title))
				.setContent(new Intent(this, GameVibrationActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("game_list")
			.setIndicator(getString(R.string.game_list_title))
			.setContent(new Intent(this, GameListActivity.class)));
		
		// Set by hand because the listener is registered only afterwards, so the initial selection
		// doesn't go through onTabChanged.
		tabhost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
		tabhost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.ani_button_manual_widget);
		tabhost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.ani_button_manual_widget);
		
		tabhost.setCurrentTab(SPP_Setting);
		
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) {
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
		}
		
		tabhost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {

		// An unknown tag leaves nFocus at -1, so all tabs get the normal background.
		int nFocus = -1;
		
		if(tabId.equals("spp_setting"))
			nFocus = 0;
		else if(tabId.equals("game_vibration"))
			nFocus = 1;
		else if(tabId.equals("game_list"))
			nFocus = 2;
		
		for(int i=0;i<TAB_Count;i++)
		{
			if(i==nFocus)
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
			else
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.ani_button_manual_widget);
		}
	}
}

/*
 * Hosts three settings screens as tabs, each showing its own activity. Whenever the selection
 * changes, every tab is repainted so the selected one gets the reversed background.
 */
package com.gt.android.BTServiceSBongo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class FunctionsActivity extends TabActivity implements TabHost.OnTabChangeListener
{
	TabHost tabhost;
	/**
	 * Child indices in the tab widget, in the order the tabs are added below. TAB_Count must equal
	 * the number of addTab calls.
	 */
	public static final int HOTCALL_Setting = 0;
	public static final int FINDPHONE_Setting = 1;
	public static final int CAMERA_Setting = 2;
	public static final int TAB_Count = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_functions);

		tabhost = getTabHost();

		tabhost.addTab(tabhost
				.newTabSpec("hotcall_settings")
				.setIndicator(getString(R.string.setting_hotcall_settings))
				.setContent(
						new Intent(this,
								HotCallSettingsActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("findphone_settings")
				.setIndicator(getString(R.string.setting_findphone_settings))
				.setContent(
						new Intent(this,
								FindPhoneSettingsActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("camera_settings")
				.setIndicator(getString(R.string.setting_camera_settings))
				.setContent(
						new Intent(this,
								CameraSettingsActivity.class)));

		// Initial backgrounds are set by hand because the change listener is attached only at the
		// end of onCreate.
		tabhost.getTabWidget().getChildAt(HOTCALL_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
		tabhost.getTabWidget().getChildAt(FINDPHONE_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget);
		tabhost.getTabWidget().getChildAt(CAMERA_Setting).setBackgroundResource(R.drawable.ani_button_manual_widget);


		tabhost.setCurrentTab(HOTCALL_Setting);

		// Restyles the title of every tab indicator; each indicator is expected to hold a TextView
		// with id android.R.id.title.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
		{
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		}
		// 탭 변화 이벤트 처리용 리스너
		tabhost.setOnTabChangedListener(this);
	}


	@Override
	public void onTabChanged(String tabId) 
	{
		
		// An unknown tab id leaves -1, so every tab gets the normal background.
		int select_tab = -1;
		if(tabId.equals("hotcall_settings"))
			select_tab = HOTCALL_Setting;
		else if(tabId.equals("findphone_settings"))
			select_tab = FINDPHONE_Setting;
		else if(tabId.equals("camera_settings"))
			select_tab = CAMERA_Setting;

		for(int i=0; i<TAB_Count; i++)
		{
			if(i == select_tab)
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
			else
				tabhost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.ani_button_manual_widget);
		}
	}
}

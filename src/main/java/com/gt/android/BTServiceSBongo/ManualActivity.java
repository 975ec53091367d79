/*
 * Shows a two-tab manual screen whose texts depend on values stored in the SYS_Pref shared
 * preferences. onCreate builds the tabs and styles their labels. It then fills in version numbers,
 * an optional update notice, equalizer wording and sections that depend on the system language.
 * onTabChanged keeps the tab backgrounds in step with the selection, giving the chosen tab the
 * reversed drawable.
 */
package com.gt.android.BTServiceSBongo;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.Locale;

public class ManualActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 바를 없애기 위한 부분입니다.
        setContentView(R.layout.activity_manual);

        mTabHost = getTabHost();

        // Tab for App
        TabSpec appspec = mTabHost.newTabSpec("manual_application");
        appspec.setIndicator(getString(R.string.manual_application));
        // Each tab shows an existing view from the layout by id rather than a separate activity,
        // so tab1 and tab2 must be in activity_manual.
        appspec.setContent(R.id.tab1);
        // Tab for Easy
        TabSpec easyspec = mTabHost.newTabSpec("manual_easy");
        easyspec.setIndicator(getString(R.string.manual_easy));
        easyspec.setContent(R.id.tab2);

        mTabHost.addTab(appspec);
        mTabHost.addTab(easyspec);


        // Set by hand because the change listener is attached only later, so onTabChanged does not
        // run for this first state; the selected tab 0 gets the reversed drawable, as in
        // onTabChanged.
        mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
        mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.ani_button_manual_widget);
        mTabHost.setCurrentTab(0);

        for(int i=0; i<mTabHost.getTabWidget().getChildCount();i++)
        {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            // 0xFFFFFFFF is opaque white in ARGB; each tab's title view is also centered both
            // ways.
            tv.setTextColor(0xFFFFFFFF);
            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }

        mTabHost.setOnTabChangedListener(this);

        TextView txt_sw_version = (TextView) findViewById(R.id.txt_sw_version);
        TextView txt_firmware_version = (TextView) findViewById(R.id.txt_firmware_version);
        TextView txt_version_alert = (TextView) findViewById(R.id.txt_version_alert);

        // Both values are read from SYS_Pref, with fixed defaults used when the keys are absent.
        txt_sw_version.setText("Ver."+getSWVersion());
        txt_firmware_version.setText("Ver."+getFirmwareVersion());

        SharedPreferences appPreferences;
        appPreferences = getSharedPreferences("SYS_Pref", MODE_PRIVATE);

        // An unset flag reads as true, so the notice shows unless the flag was stored as false.
        // The stored latest-device string picks between two first parts, and both are followed by
        // the same second part.
        if(getNeedUpdate())
        {
            if (appPreferences.getString("preference_sys_latest_device", "GBH-S700").equals("GBH-S710")) {
                txt_version_alert.setText(getString(R.string.manual_version_alert_s710)+getString(R.string.manual_version_alert_1));
            } else {
                txt_version_alert.setText(getString(R.string.manual_version_alert)+getString(R.string.manual_version_alert_1));
            }
        }

        // Any nonzero stored EQ mode switches both equalizer descriptions to the bass texts; 0 or
        // a missing key keeps the text from the layout.
        if (appPreferences.getInt("preference_sys_firmwareEqMode" , 0) != 0) {
            TextView txt_media_eq = (TextView) findViewById(R.id.txt_manual_media_eq);
            TextView txt_manual_sdcard_eq = (TextView) findViewById(R.id.txt_manual_sdcard_eq);

            txt_media_eq.setText(R.string.manual_media_eq_bass);
            txt_manual_sdcard_eq.setText(R.string.manual_sdcard_eq_bass);
        }

        //japan setting
        Locale sysLocale = getResources().getConfiguration().locale;
        String lanCode = sysLocale.getLanguage();

        // When the system language is Japanese, the sos texts and the llsos3 view are hidden.
        if(lanCode.equalsIgnoreCase("ja") == true)
        {
            findViewById(R.id.txtsos1).setVisibility(View.GONE);
            findViewById(R.id.txtsos2).setVisibility(View.GONE);
            findViewById(R.id.txtsos3).setVisibility(View.GONE);
            findViewById(R.id.llsos3).setVisibility(View.GONE);
            findViewById(R.id.txtsos4).setVisibility(View.GONE);
        }
    }

    /**
     * GBH SW version 을 가져온다.
     * @return String
     */
    private String getSWVersion() {
        SharedPreferences pref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
        return pref.getString("preference_sys_swversion", "1.0");
    }

    private String getFirmwareVersion() {
        SharedPreferences pref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
		return pref.getString("preference_sys_firmwareVersion", "Nov 13 2015");
    }

    private boolean getNeedUpdate() {
        SharedPreferences pref = getSharedPreferences("SYS_Pref", MODE_PRIVATE);
        return pref.getBoolean("preference_sys_needupdate", true);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Ids match those given to newTabSpec; any other id leaves the backgrounds unchanged.
        if( tabId.equals("manual_application")) {
            mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
            mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.ani_button_manual_widget);
        }else if( tabId.equals("manual_easy") ){
            mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.ani_button_manual_widget);
            mTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.ani_button_manual_widget_reverse);
        }
    }
}

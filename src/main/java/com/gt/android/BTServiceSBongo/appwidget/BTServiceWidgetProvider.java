/*
 * Home-screen battery widget that asks the connected device for its battery level and draws the
 * answer. Button taps and alarms come back to onReceive as broadcasts with custom actions, and the
 * battery reply arrives the same way with the level as an extra. All state is held in static
 * fields so it outlives the receiver instance that handles a single broadcast. Every redraw goes
 * through updateWidget into onUpdate, which rebuilds the views, re-arms a five-minute refresh
 * alarm and, for system-started updates only, requests a new level. A refresh tap shows a progress
 * bar that a second alarm hides three seconds later.
 */
package com.gt.android.BTServiceSBongo.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.gt.android.BTServiceSBongo.BTServiceReceiver;
import com.gt.android.BTServiceSBongo.LoadingActivity;
import com.gt.android.BTServiceSBongo.R;

public class BTServiceWidgetProvider extends AppWidgetProvider
{
	public String TAG = getClass().getSimpleName();
	
	/**
	 * Delay before the next automatic battery request: 1000 × 60 × 5 = 300000 ms, which is five
	 * minutes.
	 */
	private static final int WIDGET_UPDATE_INTERVAL = 1000 * 60 * 5;
	
	/**
	 * How long the refresh progress bar stays visible, in milliseconds.
	 */
	private static final int WIDGET_PROGRESS_DURATION = 3000;
	
	
	/**
	 * Kept static so that a later broadcast can cancel the alarm an earlier one set.
	 */
	private static AlarmManager mManager;
	private static PendingIntent mSender;
	
	private static PendingIntent mSenderProgress;
	
	/**
	 * True from a refresh tap until the stop-progress alarm fires; onUpdate reads it to show or
	 * hide the progress bar.
	 */
	private static boolean bRefreshing;
	
	/**
	 * True only while updateWidget runs onUpdate, so the redraws it starts do not send another
	 * battery request.
	 */
	private static boolean updatebyIntent;
	
	/**
	 * Last reported level. The starting value of -1 draws the disconnected icon.
	 */
	private static int mBatLevel = -1;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.gt.android.BTServiceSBongo.appwidget.BATTERY_RECEIVED".equals(intent.getAction()))
		{
			// A missing extra also gives -1, which setBatIcn draws as disconnected.
			mBatLevel = intent.getIntExtra(Intent.EXTRA_TEXT, -1);
			updateWidget(context);
		}
		else if ("com.gt.android.BTServiceSBongo.appwidget.CLICK_REFRESH".equals(intent.getAction()))
		{
			// The flag must be set before the redraw so that showProgress makes the bar visible
			// and arms its stop alarm. The battery request comes after.
			bRefreshing = true;
			updateWidget(context);
			getBatValue(context);
		}
		else if ("com.gt.android.BTServiceSBongo.appwidget.ALARM_STOP_PROGRESS".equals(intent.getAction()))
		{
			bRefreshing = false;
			updateWidget(context);
		}
		else if ("com.gt.android.BTServiceSBongo.appwidget.ALARM_REFRESH".equals(intent.getAction()))
		{
			getBatValue(context);
		}
		else if ("com.gt.android.BTServiceSBongo.appwidget.CLICK_OPEN".equals(intent.getAction()))
		{
			Intent i = new Intent(context, LoadingActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		getBatValue(context);
		
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context)
	{
		// Cancels the pending refresh alarm so no further battery requests are scheduled.
		removePreviousAlarm();
		
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// For each widget id: wire both buttons to broadcasts aimed back at this provider, draw
		// the icon and progress state, then re-arm the refresh alarm. Both click intents use
		// request code 0 and FLAG_UPDATE_CURRENT, but their actions differ, so the system keeps
		// them as two separate pending intents.
		for (int i = 0, N = appWidgetIds.length; i < N; i++)
		{
		
			RemoteViews aWidgetView = new RemoteViews(context.getPackageName(), R.layout.btwidget_layout);
			
			Intent intent = new Intent(context, BTServiceWidgetProvider.class);
			intent.setAction("com.gt.android.BTServiceSBongo.appwidget.CLICK_OPEN");
			aWidgetView.setOnClickPendingIntent(R.id.batIcon, PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			intent = new Intent(context, BTServiceWidgetProvider.class);
			intent.setAction("com.gt.android.BTServiceSBongo.appwidget.CLICK_REFRESH");
			aWidgetView.setOnClickPendingIntent(R.id.wgt_refresh, PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			setBatIcn(aWidgetView, mBatLevel);
			
			showProgress(context, aWidgetView, bRefreshing);

			// A system-started update asks for a new level. The reply then redraws through
			// updateWidget with the flag set, which ends the chain instead of requesting again.
			if (!updatebyIntent)
			{
				getBatValue(context);
			}
			
			appWidgetManager.updateAppWidget(appWidgetIds[i], aWidgetView);
			
			// The previous alarm is cancelled first so only one refresh is ever pending. The alarm
			// fires once; it is re-armed only when a battery reply or any other redraw reaches
			// onUpdate again.
			removePreviousAlarm();
			
			long firstAlarmTime = System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL;
			
			Intent refreshIntent = new Intent(context, BTServiceWidgetProvider.class);
			refreshIntent.setAction("com.gt.android.BTServiceSBongo.appwidget.ALARM_REFRESH");
			
			mSender = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// An RTC alarm does not wake the device; a refresh that falls due while the device
			// sleeps is delivered when it next wakes.
			mManager.set(AlarmManager.RTC, firstAlarmTime, mSender);
		}
	}
	
	/**
	 * Redraws every placed instance of this widget; it always returns true.
	 */
	private boolean updateWidget(Context mContext)
	{
		updatebyIntent = true;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
		ComponentName thisWidget = new ComponentName(mContext, BTServiceWidgetProvider.class);
		onUpdate(mContext, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));
		updatebyIntent = false;

		return true;
	}
	
	/**
	 * Sends the GBAT command through BTServiceReceiver. onReceive takes the level from a later
	 * BATTERY_RECEIVED broadcast.
	 */
	private void getBatValue (Context context)
	{
		BTServiceReceiver receiver = new BTServiceReceiver();
		receiver.sendSPPCmd(context, "com.gt.android.BTServiceSBongo.MainMenu", "GBAT");
	}
	
	/**
	 * Levels 2 to 5 each have their own image, 0 and 1 share the low image, and any other value,
	 * including -1, shows the disconnected image.
	 */
	private void setBatIcn(RemoteViews views, int batLevel)
	{
		switch (batLevel)
		{
			case 5:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_bat_5);
				break;
			case 4:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_bat_4);
				break;
			case 3:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_bat_3);
				break;
			case 2:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_bat_2);
				break;
			case 1:
			case 0:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_bat_low);
				break;
			default:
				views.setImageViewResource(R.id.batIcon, R.drawable.wgt_disconnected);
				break;
		}
	}
	
	/**
	 * While refreshing, every redraw cancels the earlier stop alarm and arms a new one. A battery
	 * reply or a second tap therefore restarts the three-second countdown.
	 */
	private void showProgress(Context context, RemoteViews views, boolean var)
	{
		if (var)
		{
			views.setViewVisibility(R.id.progressBarLL, View.VISIBLE);
			
			removePreviousAlarmProgress();
			
			long firstAlarmTime = System.currentTimeMillis() + WIDGET_PROGRESS_DURATION;
			
			Intent stopIntent = new Intent(context, BTServiceWidgetProvider.class);
			stopIntent.setAction("com.gt.android.BTServiceSBongo.appwidget.ALARM_STOP_PROGRESS");
			
			mSenderProgress = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mManager.set(AlarmManager.RTC, firstAlarmTime, mSenderProgress);
		}
		else
		{
			views.setViewVisibility(R.id.progressBarLL, View.GONE);
		}
	}
	
	/**
	 * Does nothing while the static alarm fields are still null, for example before the first
	 * onUpdate in this process.
	 */
	public void removePreviousAlarm()
	{
        if(mManager != null && mSender != null)
        {
            mSender.cancel();
            mManager.cancel(mSender);
        }
	}
	
	public void removePreviousAlarmProgress()
	{
        if(mManager != null && mSenderProgress != null)
        {
        	mSenderProgress.cancel();
            mManager.cancel(mSenderProgress);
        }
	}
}

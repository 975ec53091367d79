/*
 * Shows a month of pedometer history as a list, reading daily totals from the pedometer_day table.
 * For the current month it puts a live total for today at the top, built from pedometer_hour rows
 * plus the unsaved count held in the "Pedometer_Pref" preferences. init captures today's date once
 * and then calls showList, which fills the header and the list. showList calls showArrow, which
 * finds the nearest months holding data on either side and stores them in the mBefore/mAfter
 * fields that the arrow clicks pass back into showList. Each query step closes its cursor and the
 * handler's helper before returning.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gt.android.BTServiceSBongo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PedometerTextListActivity extends Activity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener{

	private static final String TAG = PedometerTextListActivity.class.getSimpleName();
	
	/**
	 * Used for every query and closed through helperClose at the end of getTodayData, showList and
	 * showArrow.
	 */
	private PedometerDBHandler mDBHandler;
	
	private GestureDetector mGestureDetector;
	
	SharedPreferences mPref;

	private TextView mCurrentMonth;
	private ImageButton mLeftArrow;
	private ImageButton mRightArrow;
	private ListView mListView;

	/**
	 * Year and month (yyyy, MM) of the nearest month with data before and after the shown one;
	 * showArrow sets them only when a matching row exists, and onClick reads them.
	 */
	private String mBeforeYear;
	private String mBeforeMonth;	
	private String mAfterYear;
	private String mAfterMonth;
	
	/**
	 * Today's date as zero-padded strings, captured once in init; joined they form the yyyyMMdd
	 * keys used in the tables, so the screen keeps this day even if it stays open past midnight.
	 */
	private String mYear;
	private String mMonth;
	private String mDay;
	
	private int mYearInt;
	private int mMonthInt;
	private int mDayInt;
	

	/**
	 * Today's totals as last computed by getTodayData, combining database rows and the unsaved
	 * preference count.
	 */
	private int mTodayCnt;
	private float mTodayDist;
	private int mTodayCalo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			mPref = getSharedPreferences("Pedometer_Pref",
    				Activity.MODE_PRIVATE);
			// Window features must be requested before setContentView adds content, so this call
			// has to stay ahead of it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.activity_pedometer_textlist);
			init();
		} else {
			finish();
		}
	}
	
	private void init() {
		
		mCurrentMonth = (TextView)findViewById(R.id.textview_month);
		mLeftArrow = (ImageButton)findViewById(R.id.imagebutton_leftArrow);
		mRightArrow = (ImageButton)findViewById(R.id.imagebutton_rightArrow);
		mListView = (ListView)findViewById(R.id.listView_pedometer);

		mGestureDetector = new GestureDetector(this);
		mDBHandler = new PedometerDBHandler(this);

		Date date = new Date();
		// These formats give zero-padded parts, so month 5 becomes "05"; the string keys and the
		// month comparison in showList depend on that padding.
		SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
		SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
		
		mYear = sdfYear.format(date);
		mMonth = sdfMonth.format(date);
		mDay = sdfDay.format(date);
		
		mYearInt = Integer.valueOf(mYear);
		mMonthInt = Integer.valueOf(mMonth);
		mDayInt = Integer.valueOf(mDay);
		
		showList(mYear , mMonth);
		
		mLeftArrow.setOnClickListener(this);
		mRightArrow.setOnClickListener(this);
		mListView.setOnTouchListener(this);
	}
	
	private void getTodayData(PedometerBean pedoBean) {
		// Today's window runs from today's hour 01 through hour 00 of the next day, so the
		// midnight row written at the start of tomorrow counts toward today and today's own 00 row
		// does not.
		String startTimeStr = mYear + mMonth + mDay + "01";
		GregorianCalendar gCal = new GregorianCalendar(mYearInt, mMonthInt - 1, mDayInt, 0, 0, 0);
		// Adding a day through the calendar rolls the month and year, so the last day of a month
		// ends at hour 00 of the first day of the next month.
		gCal.add(Calendar.DATE, 1);
		Date date = gCal.getTime();
		SimpleDateFormat simeDate = new SimpleDateFormat("yyyyMMddHH");
		String endTimeStr = simeDate.format(date).toString();
		
		String query = "select * from " + "pedometer_hour"
				+ " where "
				+ "date_hour"
				+ " between "
				+ startTimeStr
				+ " and "
				+ endTimeStr
				+ " order by " + "date_hour" + " asc;";
		Cursor dbCursor = mDBHandler.selectQuery(query);
		int dbCursorCnt = dbCursor.getCount();
		int dbCurCnt = 0;
		float dbCurKm = 0;
		int dbCurKcal = 0;
		if (dbCursor != null && dbCursorCnt > 0) {
			if (dbCursor.moveToFirst()) {
				int count;
				float km;
				int kcal;
				int reset;
				int[] counts = new int[dbCursorCnt];
				float[] kms = new float[dbCursorCnt];
				int[] kcals = new int[dbCursorCnt];
				int[] resets = new int[dbCursorCnt];
				int i = 0;
				do {
					count = dbCursor
							.getInt(dbCursor
									.getColumnIndex("count"));
					km = dbCursor
							.getFloat(dbCursor
									.getColumnIndex("km"));
					kcal = dbCursor
							.getInt(dbCursor
									.getColumnIndex("kcal"));
					reset = dbCursor
							.getInt(dbCursor
									.getColumnIndex("reset"));

					counts[i] = count;
					kms[i] = km;
					kcals[i] = kcal;
					resets[i] = reset;
					i++;
				} while (dbCursor.moveToNext());
				int cntSize = i;

				for (i = 0; i < cntSize; i++) {
					/*
					 * reset 구분용 필드가 1 인 행만 합산.
					 */
					if (resets[i] == 1) {
						dbCurCnt += counts[i];
						dbCurKm += kms[i];
						dbCurKcal += kcals[i];
					}
				}
			}
		}
		dbCursor.close();
		mDBHandler.helperClose();

		// Steps not yet flushed to the database sit in preferences; they are converted with the
		// same stride and weight settings and added to the database sums.
		int preferenceCnt = mPref.getInt(
				"preference_pedometer_cnt", 0);
		float preferenceDist = PedometerUtil.calculateDistance(preferenceCnt, mPref);
		int preferenceKcal = PedometerUtil.calculateCalorie(preferenceCnt, mPref);

		mTodayCnt = dbCurCnt + preferenceCnt;
		mTodayDist = dbCurKm + preferenceDist;
		mTodayCalo = dbCurKcal + preferenceKcal;
		
		
		String today = mYear + mMonth + mDay;
		
		if (pedoBean != null) {
			// The bean date is the yyyyMMdd key as an int, the same form as the day column of
			// pedometer_day rows.
			pedoBean.setDate(Integer.valueOf(today));
			pedoBean.setCount(mTodayCnt);
			pedoBean.setDistance(mTodayDist);
			pedoBean.setCalorie(mTodayCalo);
		}
	}

	public void showList(String year, String month) {
		// Key for today, used below to drop today's stored day row because the live row from
		// getTodayData already shows today.
		String curDate = mYear + mMonth + mDay;
		
		mCurrentMonth.setText(year + getString(R.string.pedometer_year) + " "  + month + getString(R.string.pedometer_month));
		showArrow(year, month);

		ArrayList<PedometerBean> aData = new ArrayList<PedometerBean>();
		aData.clear();
		/* 이번 달이면 오늘 누적 카운트를 맨 위에 보여주기 */
		if (mYear.equals(year) && mMonth.equals(month)) {
			PedometerBean pedoBean = new PedometerBean();
			getTodayData(pedoBean);
			aData.add(pedoBean);
		}
		/* DB에서 해당 월의 시작 날짜부터 마지막 날짜까지 가져옴 */
		String startTimeStr = year + month + "01";
		// Day 31 is used for every month because the keys are compared as numbers, so day numbers
		// the month does not have simply match no row.
		String endTimeStr = year + month + "31";

		String query = "select * " + " from "
				+ "pedometer_day" 
				+ " where "
				+ "day" + " between " 
				+ startTimeStr + " and " 
				+ endTimeStr
				+ " order by " + "day" + " desc;";

		Cursor dbCursor = mDBHandler.selectQuery(query);

		if (dbCursor != null && dbCursor.getCount() > 0) {
			if (dbCursor.moveToFirst()) {
				int day;
				int count;
				float km;
				int kcal;
				do {
					PedometerBean pedoBean = new PedometerBean();
					day = dbCursor.getInt(dbCursor
							.getColumnIndex("day"));
					count = dbCursor
							.getInt(dbCursor
									.getColumnIndex("count"));
					km = dbCursor
							.getFloat(dbCursor
									.getColumnIndex("km"));
					kcal = dbCursor
							.getInt(dbCursor
									.getColumnIndex("kcal"));
					pedoBean.setDate(day);
					pedoBean.setCount(count);
					pedoBean.setDistance(km);
					pedoBean.setCalorie(kcal);
					int curDateInt = Integer.valueOf(curDate);
					if (day != curDateInt) {
						aData.add(pedoBean);
					}
				} while (dbCursor.moveToNext());
			}
		}

		dbCursor.close();
		mDBHandler.helperClose();
		// A fresh list is built on each call, so switching months replaces the whole list content.
		PedometerCustomAdapter customAdapter = new PedometerCustomAdapter(
				PedometerTextListActivity.this, R.layout.pedometer_list_item,
				aData);
		mListView.setAdapter(customAdapter);
	}
	
	private void showArrow(String year , String month){
		
		// The left search bound is the last day of the previous month: for month 05, monthInt
		// becomes 4, the calendar is set to zero-based index 3 (April) whose maximum day is 30,
		// giving year + "04" + "30"; month 01 keeps monthInt 1, so the calendar reads January's
		// 31, which matches December of the year before.
		int yearInt = Integer.valueOf(year);
		int monthInt = Integer.valueOf(month);
		
		String nextYear;
		String nextMonth;
		if(monthInt < 2){
			nextYear = String.valueOf(yearInt-1);
			nextMonth = "12";
		}else{
			monthInt = monthInt - 1;
			if(monthInt < 10){
				nextMonth = "0" + String.valueOf(monthInt);
			}else{
				nextMonth = String.valueOf(monthInt);
			}
			nextYear = year;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(yearInt, monthInt - 1 , 1);
		String nextDay = String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String nextDate = nextYear + nextMonth + nextDay;
		
		String query = "select *"
							+ " from "
							+ "pedometer_day"
							+ " where "
							+ "day"
							+ " <= "
							+ nextDate
							+ " order by "
							+ "day"
							+ " desc;";
		
		// The newest day row on or before that bound names the month the left arrow jumps to, so
		// months with no data are skipped; with no row the arrow is disabled and the old target
		// fields stay as they were.
		Cursor dbCursor = mDBHandler.selectQuery(query);
		
		if(null != dbCursor && dbCursor.getCount() > 0){
			mLeftArrow.setEnabled(true);
			if(dbCursor.moveToFirst()){
				int date;
				date = dbCursor.getInt(dbCursor
						.getColumnIndex("day"));
				mBeforeYear = Integer.toString(date).substring(0, 4);
				mBeforeMonth = Integer.toString(date).substring(4, 6);
			}
			
		}else{
			mLeftArrow.setEnabled(false);
		}
		dbCursor.close();

		yearInt = Integer.valueOf(year);
		monthInt = Integer.valueOf(month);

		
		// December rolls to January of the next year; other months step up by one with zero
		// padding, so 08 becomes 09 and 09 becomes 10.
		if(monthInt > 11){
			nextYear = String.valueOf(yearInt+1);
			nextMonth = "01";
		}else{
			monthInt = monthInt + 1;
			if(monthInt < 10){
				nextMonth = "0" + String.valueOf(monthInt);
			}else{
				nextMonth = String.valueOf(monthInt);
			}
			nextYear = year;			
		}
		
		nextDate = nextYear + nextMonth + "01";
		
		query = "select *"
						+ " from "
						+ "pedometer_day"
						+ " where "
						+ "day"
						+ " >= "
						+ nextDate
						+ " order by "
						+ "day"
						+ " asc;";
		
		// The oldest day row on or after the first of the next month is the right arrow's target,
		// skipping empty months the same way.
		dbCursor = mDBHandler.selectQuery(query);
		
		int date;

		if(dbCursor != null && dbCursor.getCount() != 0){
			mRightArrow.setEnabled(true);
			if(dbCursor.moveToFirst()){
				date = dbCursor.getInt(dbCursor.getColumnIndex("day"));
				mAfterYear = Integer.toString(date).substring(0, 4);
				mAfterMonth = Integer.toString(date).substring(4, 6);
			}
		}else{
			mRightArrow.setEnabled(false);
		}
		dbCursor.close();
		mDBHandler.helperClose();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {

		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.imagebutton_leftArrow:
				PedometerTextListActivity.this.showList(mBeforeYear, mBeforeMonth);
				break;
			case R.id.imagebutton_rightArrow:
				PedometerTextListActivity.this.showList(mAfterYear, mAfterMonth);
				break;
			default:
				break;
		
		}
		
	}

}

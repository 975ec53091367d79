package com.gt.android.BTServiceSBongo.pedometer;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.android.BTServiceSBongo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The activity is its own tab-change, click, touch and gesture listener, so one object holds all
 * chart state and every handler below reads and overwrites the same fields.
 */
public class PedometerChartActivity extends TabActivity implements OnTabChangeListener,
		OnClickListener, OnTouchListener, android.view.GestureDetector.OnGestureListener {
	final static String TAG = "PedometerChartActivity";

	/**
	 * Used by onFling: a fling pages only when its horizontal travel exceeds 120 px, its vertical
	 * drift stays within 250 px and its horizontal speed exceeds 200 px per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Created in onCreate; every reader below closes its cursors and then calls helperClose before
	 * returning.
	 */
	PedometerDBHandler mDbHandler = null;
	TabHost mPedometer_tabhost;
	private SharedPreferences mPref;

	XYSeries mSeries;
	BarChart mBarChart;
	LineChart mLineChart;

	/**
	 * The set*ButtonVisible methods enable or disable these buttons, and onFling checks isEnabled
	 * before paging, so the enabled state also tells whether a stored neighbour target exists for
	 * that tab.
	 */
	ImageButton day_btnLeftArrow, day_btnRightArrow, week_btnLeftArrow, week_btnRightArrow,
			month_btnLeftArrow, month_btnRightArrow, year_btnLeftArrow, year_btnRightArrow;

	/**
	 * Fixed at creation time; setButtonVisible compares a viewed day against it to decide whether
	 * the right arrow may still lead back to today.
	 */
	Calendar mCalendar;
	/**
	 * Date of the day chart on screen; the hourly toast reads it as given, so its padding depends
	 * on the caller.
	 */
	String mTmpYearStr, mTmpMonthStr, mTmpDayStr;
	/**
	 * Targets of the left and right arrows, overwritten by whichever set*ButtonVisible ran last,
	 * so they belong to the tab drawn most recently. Values read from the database are two-digit
	 * padded; the start values from onCreate and the today fallback in setButtonVisible are not,
	 * which is why the chart methods pad month and day.
	 */
	String mPreviousYear, mPreviousMonth, mPreviousDay;
	String mNextYear, mNextMonth, mNextDay;
	String mCurYearStr, mCurMonthStr, mCurDayStr;
	/**
	 * yyyyMMdd bounds of the week last loaded by getWeekValues; setWeekButtonVisible queries
	 * against them, and the week toast adds the tapped slot to the start date.
	 */
	String mStrWeekStartDate, mStrWeekEndDate;
	/**
	 * mTabState is 1 to 4 for day, week, month and year and picks the chart onFling pages;
	 * mCurDayOfWeek is Calendar.DAY_OF_WEEK (1 for Sunday) and serves as today's week slot plus
	 * one.
	 */
	int mCurYear, mCurMonth, mCurDay, mCurHour, mCurDayOfWeek, mMaxDayOfMonth, mTabState;
	/**
	 * Loaded from resources; strDayOfWeek is indexed by DAY_OF_WEEK minus 1, and strHourOfDay
	 * needs at least 25 entries because the day chart labels x from 0 to 24.
	 */
	String[] strDayOfWeek, strHourOfDay, strDayOfMonth, strMonthOfYear;
	/**
	 * Reset flag per hour slot (1 to 24), rebuilt by each getDayValues call and read by the day
	 * chart's tap handler.
	 */
	int[] mResetCheck;

	ArrayList<Double> mDayValues;
	XYMultipleSeriesRenderer mRenderer;
	XYMultipleSeriesDataset mDataset;
	GraphicalView mGv;
	private GestureDetector mGestureDetector;
	/**
	 * X of the last ACTION_DOWN on a chart; a release less than 10 px away counts as a tap.
	 */
	private float mStartPosition = 0;

	/**
	 * At most one point toast exists; it is cancelled on the next touch down on a chart and in
	 * onStop.
	 */
	CommonToast mComToast = null;

	float title_text_size = 15;
	float sub_title_text_size = 25;
	float legend_text_size = 25;

	int background_color = Color.WHITE;
	int graph_axis_line_color = Color.BLACK;
	int graph_axis_label_color = Color.BLACK;
	int graph_grid_color = Color.GRAY;
	
	/**
	 * Today's totals (stored rows flagged reset 1 plus the live counter), computed once in
	 * getTodayData; the week, month and year loaders put them in place of today's stored row.
	 */
	int mTodayCnt = 0;
	float mTodayDist = 0;
	int mTodayCalo = 0;
	/**
	 * Screen width in pixels; below 1000 every chart uses the smaller text sizes, margins, bar
	 * widths and toast offsets.
	 */
	int mResolutionX = 1080;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read before any chart is built because every chart method branches on this width.
		mResolutionX = dm.widthPixels;
		

		Intent intent = getIntent();
		// The screen is built only when an intent is present; otherwise the activity finishes at
		// once.
		if (intent != null) {
			mPref = getSharedPreferences("Pedometer_Pref", MODE_PRIVATE);
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_pedometer_chart);

			mPedometer_tabhost = getTabHost();
			LayoutInflater mInflater = LayoutInflater.from(this);

			// The tab tags given to newTabSpec must match the strings that onTabChanged compares.
			View tabview_day = mInflater.inflate(R.layout.pedometer_chart_tab_today, null);
			mPedometer_tabhost.addTab(mPedometer_tabhost.newTabSpec("pedometer_tabtitle_day")
					.setIndicator(tabview_day).setContent(R.id.tabday));

			View tabview_week = mInflater.inflate(R.layout.pedometer_chart_tab_week, null);
			mPedometer_tabhost.addTab(mPedometer_tabhost.newTabSpec("pedometer_tabtitle_week")
					.setIndicator(tabview_week).setContent(R.id.tabweek));

			View tabview_month = mInflater.inflate(R.layout.pedometer_chart_tab_month, null);
			mPedometer_tabhost.addTab(mPedometer_tabhost.newTabSpec("pedometer_tabtitle_month")
					.setIndicator(tabview_month).setContent(R.id.tabmonth));

			View tabview_year = mInflater.inflate(R.layout.pedometer_chart_tab_year, null);
			mPedometer_tabhost.addTab(mPedometer_tabhost.newTabSpec("pedometer_tabtitle_year")
					.setIndicator(tabview_year).setContent(R.id.tabyear));

			// The change listener is registered after this call, so the first selection draws
			// nothing through it; the day chart is drawn directly at the end of onCreate and
			// mTabState starts at 1 to match.
			mPedometer_tabhost.setCurrentTab(0);
			mTabState = 1;
			
			mPedometer_tabhost.setOnTabChangedListener(this);
			mDbHandler = new PedometerDBHandler(this);

			mGestureDetector = new GestureDetector(this);

			mCalendar = Calendar.getInstance();

			mCurYear = mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so mCurMonth holds 1 to 12.
			mCurMonth = (mCalendar.get(Calendar.MONTH) + 1);
			mCurDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			mCurHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mCurDayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
			mMaxDayOfMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			
			mCurYearStr = Integer.toString(mCurYear);
			// Padded to two digits, for example month 3 becomes "03", so concatenated yyyyMMdd
			// strings line up with the stored keys and with the string equality checks in the
			// loaders.
			mCurMonthStr = (mCurMonth < 10) ? "0" + Integer.toString(mCurMonth) 
					: Integer.toString(mCurMonth);
			mCurDayStr = mCurDay < 10 ? "0" + Integer.toString(mCurDay) : Integer.toString(mCurDay);

			strDayOfWeek = getResources().getStringArray(R.array.pedometer_array_day_of_week);
			strHourOfDay = getResources().getStringArray(R.array.pedometer_array_hour_of_day);
			strDayOfMonth = getResources().getStringArray(R.array.pedometer_array_day_of_month);
			strMonthOfYear = getResources().getStringArray(R.array.pedometer_array_month_of_year);

			// Start values before any database lookup: "previous" is today unpadded and "next" is
			// a far-future date. The first set*ButtonVisible call replaces them when neighbouring
			// rows exist.
			mPreviousYear = Integer.toString(mCurYear);
			mPreviousMonth = Integer.toString(mCurMonth);
			mPreviousDay = Integer.toString(mCurDay);
			mNextYear = Integer.toString(2030);
			mNextMonth = Integer.toString(12);
			mNextDay = Integer.toString(31);

			// The arrow buttons must be looked up before any chart is drawn, because each chart
			// method enables or disables them.
			dayChartComponent();
			weekChartComponent();
			monthChartComponent();
			yearChartComponent();
			
			// Must run before the first chart: getDayValues falls back to mTodayCnt when today has
			// no stored hours.
			getTodayData();
			
			pedometerDayChart(mCurYearStr, mCurMonthStr, mCurDayStr, mCurHour);
		} else {
			finish();
		}
		
	}

	/**
	 * Sets today's step, distance and calorie totals: it reads today's hourly rows, sums only
	 * those flagged reset 1, then adds the live preference count and the distance and calories
	 * PedometerUtil derives from it.
	 */
	private void getTodayData() {
		Cursor c = null;
		int sumCnt = 0;
		float sumDist = 0;
		int sumCalo = 0;
		// The range runs from hour 01 of the day to hour 00 of the next day, both included by
		// BETWEEN, which covers the 24 hourly rows. Both bounds are unquoted numbers compared with
		// date_hour.
		String strDate = (mCurYearStr + mCurMonthStr + mCurDayStr + "01");

		GregorianCalendar calendar = new GregorianCalendar(mCurYear, mCurMonth - 1, mCurDay, 0, 0,
				0);
		// Adding one DATE lets the calendar roll over month and year ends before the hour-00 bound
		// is formatted.
		calendar.add(Calendar.DATE, 1);
		Date toDate = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		String toDateStr = formatter.format(toDate);
		String sql = "select * " + "from pedometer_hour " + "where date_hour " + "between "
				+ strDate + " and " + toDateStr + " " + "order by date_hour asc;";

		c = mDbHandler.selectQuery(sql);

		int rCnt = c.getCount();

		if (c != null && rCnt > 0) {
			if (c.moveToFirst()) {
				int icnt[] = new int[rCnt];
				float ikm[] = new float[rCnt];
				int ikcal[] = new int[rCnt];
				int ireset[] = new int[rCnt];
				int i = 0;

				do {
					icnt[i] = c.getInt(c.getColumnIndex("count"));
					ikm[i] = c.getFloat(c.getColumnIndex("km"));
					ikcal[i] = c.getInt(c.getColumnIndex("kcal"));
					ireset[i] = c.getInt(c.getColumnIndex("reset"));
					i++;
				} while (c.moveToNext());

				sumCnt = 0;
				sumDist = 0;
				sumCalo = 0;
				for (i = 0; i < rCnt; i++) {
					// Only rows flagged reset 1 enter the stored part of the total; other rows are
					// read but left out of the sums.
					if (ireset[i] == 1) {
						sumCnt = sumCnt + icnt[i];
						sumDist = sumDist + ikm[i];
						sumCalo = sumCalo + ikcal[i];
					}
				}
			}
		}
		c.close();
		mDbHandler.helperClose();
		
		// The live counter has not yet been written to the table, so it is added on top, with
		// distance and calories derived from the same count and preferences.
		int newCnt = mPref.getInt("preference_pedometer_cnt", 0);
		float newDist = PedometerUtil.calculateDistance(newCnt, mPref);
		int newCalo = PedometerUtil.calculateCalorie(newCnt, mPref);
		
		this.mTodayCnt = newCnt + sumCnt;
		this.mTodayDist = newDist + sumDist;
		this.mTodayCalo = newCalo + sumCalo;
		
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("pedometer_tabtitle_day")) {
			mTabState = 1;
			pedometerDayChart(mCurYearStr, mCurMonthStr, mCurDayStr, mCurHour);
		} else if (tabId.equals("pedometer_tabtitle_week")) {
			mTabState = 2;
			pedometerWeekChart(mCurYearStr, mCurMonthStr, mCurDayStr);
		} else if (tabId.equals("pedometer_tabtitle_month")) {
			mTabState = 3;
			pedometerMonthlyChart(mCurYearStr, mCurMonthStr, mCurDayStr);
		} else if (tabId.equals("pedometer_tabtitle_year")) {
			mTabState = 4;
			pedometerYearlyChart(mCurYearStr, mCurMonthStr);
		}
	}

	/**
	 * Looks up the day tab's arrow buttons and sends their clicks to onClick; the week, month and
	 * year versions below do the same for their tabs and must run after setContentView.
	 */
	private void dayChartComponent() {
		day_btnLeftArrow = (ImageButton) findViewById(R.id.day_leftarrow_btn);
		day_btnRightArrow = (ImageButton) findViewById(R.id.day_rightarrow_btn);

		day_btnLeftArrow.setOnClickListener(this);
		day_btnRightArrow.setOnClickListener(this);
	}

	private void weekChartComponent() {
		week_btnLeftArrow = (ImageButton) findViewById(R.id.week_leftarrow_btn);
		week_btnRightArrow = (ImageButton) findViewById(R.id.week_rightarrow_btn);

		week_btnLeftArrow.setOnClickListener(this);
		week_btnRightArrow.setOnClickListener(this);
	}

	private void monthChartComponent() {
		month_btnLeftArrow = (ImageButton) findViewById(R.id.month_leftarrow_btn);
		month_btnRightArrow = (ImageButton) findViewById(R.id.month_rightarrow_btn);

		month_btnLeftArrow.setOnClickListener(this);
		month_btnRightArrow.setOnClickListener(this);
	}

	private void yearChartComponent() {
		year_btnLeftArrow = (ImageButton) findViewById(R.id.year_leftarrow_btn);
		year_btnRightArrow = (ImageButton) findViewById(R.id.year_rightarrow_btn);

		year_btnLeftArrow.setOnClickListener(this);
		year_btnRightArrow.setOnClickListener(this);
	}

	/**
	 * Draws the hourly line chart for one day: getDayValues builds up to 25 points,
	 * setButtonVisible sets the arrow targets, and selHour picks which six-hour window of the 0 to
	 * 24 axis is visible. onClick passes 25 for the previous day, which shows 18 to 24, and 1 for
	 * the next day, which shows 0 to 6.
	 */
	private void pedometerDayChart(String selYear, String selMonth, String selDay, int selHour) {
		
		
		String strTmpMonth;
		String strTmpDay;

		mTmpYearStr = selYear;
		mTmpMonthStr = selMonth;
		mTmpDayStr = selDay;

		strTmpMonth = selMonth;
		strTmpDay = selDay;

		// Callers may pass unpadded values such as "3"; these get a leading zero, while a value
		// already two characters long such as "03" is kept.
		if (Integer.parseInt(selMonth) < 10) {
			if (selMonth.length() < 2) {
				strTmpMonth = ("0" + selMonth);
			}
		}

		if (Integer.parseInt(selDay) < 10) {
			if (selDay.length() < 2) {
				strTmpDay = ("0" + selDay);
			}
		}

		// getDayValues also rebuilds mResetCheck, which the tap handler below reads.
		ArrayList<Double> aWeekData = getDayValues(selYear, strTmpMonth, strTmpDay);

		/* Update Arrow Buttons' Focusing States */
		setButtonVisible(selYear, strTmpMonth, strTmpDay);

		// Used only to find the weekday name: DAY_OF_WEEK 1 to 7 maps to strDayOfWeek[0] to [6].
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(selYear), Integer.parseInt(strTmpMonth) - 1,
				Integer.parseInt(strTmpDay));

		TextView titleTxt = (TextView) findViewById(R.id.day_title_txt);
		String myString = selYear + getString(R.string.pedometer_year) + " " + strTmpMonth + getString(R.string.pedometer_month)
				+ " " + strTmpDay + getString(R.string.pedometer_day) + " ("
				+ strDayOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1] + ")";
		titleTxt.setText(myString);
		titleTxt.setTextSize(title_text_size);

		String series1 = getString(R.string.pedometer_per_hour);
		int[] colors1 = new int[] { getResources().getColor(R.color.ThemeColor) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };

		// A new renderer per draw, because the chart and view built below are new as well.
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setLegendTextSize(legend_text_size);
		mRenderer.setShowLegend(false);

		int length = colors1.length;
		for (int i = 0; i < length; i++) {

			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors1[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			r.setLineWidth(5);
			r.setPointStrokeWidth(5);
			r.setDisplayChartValues(true);
			if (mResolutionX < 1000) {
				r.setChartValuesSpacing(10);
				r.setChartValuesTextSize(15);
				mRenderer.setPointSize(7);
			} else {
				r.setChartValuesSpacing(20);
				r.setChartValuesTextSize(30);
				mRenderer.setPointSize(9);
			}
			r.setDisplayChartValuesDistance(30);

			mRenderer.addSeriesRenderer(r);
		}
		if (mResolutionX < 1000) {
			mRenderer.setLabelsTextSize(20);
		} else {
			mRenderer.setLabelsTextSize(40);
		}

		// Hour 0 is treated as 24 and shows the 0 to 6 window. Worked values: hour 2 gives 0 to 6,
		// hour 15 gives 12 to 18, and hour 22 (24 minus 22 is 2, below 4) gives 18 to 24.
		if (selHour == 0) {
			selHour = 24;
		}

		if (selHour == 24) {
			mRenderer.setXAxisMin(0.0);
			mRenderer.setXAxisMax(6.0);
		} else if (selHour < 4) {
			mRenderer.setXAxisMin(0.0);
			mRenderer.setXAxisMax(0 + 6.0);
		} else if (24 - selHour < 4) {
			mRenderer.setXAxisMin(18.0);
			mRenderer.setXAxisMax(24.0);
		} else {
			mRenderer.setXAxisMin(selHour - 3);
			mRenderer.setXAxisMax(selHour + 3);
		}

		// One text label per hour slot 0 to 24; slot x of the series is hour x.
		for (int i = 0; i < 25; i++) {
			mRenderer.addXTextLabel(i, strHourOfDay[i]);
		}

		mRenderer.setYAxisMin(0.0);

		// The daily goal is stored as a string and defaults to 10000; a non-numeric stored value
		// makes Integer.valueOf throw NumberFormatException.
		int pStep = Integer
				.valueOf(mPref.getString("preference_pedometer_aim_step", "10000"));

		// getDayValues always adds a leading 0.0, so the list is never empty and Collections.max
		// cannot throw NoSuchElementException.
		double disMax = Collections.max(aWeekData);
		if (pStep > disMax) {
			disMax = pStep;
		}
		// The y ceiling is the larger of the day's peak and the goal, raised to the next step of
		// this ladder. Example: peak 7200 and goal 10000 give 10000, which falls in 9400 to 10800
		// and becomes 12000.
		if (disMax <= 800) {
			disMax = 1000.0;
		} else if (800 < disMax && disMax <= 1000) {
			disMax = 1200.0;
		} else if (1000 < disMax && disMax <= 1200) {
			disMax = 1400.0;
		} else if (1200 < disMax && disMax <= 1400) {
			disMax = 1600.0;
		} else if (1400 < disMax && disMax <= 1600) {
			disMax = 1800.0;
		} else if (1600 < disMax && disMax <= 1800) {
			disMax = 2000.0;
		} else if (1800 < disMax && disMax <= 2000) {
			disMax = 2500.0;
		} else if (2000 < disMax && disMax <= 4700) {
			disMax = 5000.0;
		} else if (4700 < disMax && disMax <= 9400) {
			disMax = 10000.0;
		} else if (9400 < disMax && disMax <= 10800) {
			disMax = 12000.0;
		} else if (10800 < disMax && disMax <= 13000) {
			disMax = 14000.0;
		} else if (13000 < disMax && disMax <= 15000) {
			disMax = 16000.0;
		} else if (15000 < disMax && disMax <= 17000) {
			disMax = 18000.0;
		} else if (17000 < disMax && disMax <= 19000) {
			disMax = 20000.0;
		} else if (19000 < disMax && disMax <= 24000) {
			disMax = 25000.0;
		} else if (24000 < disMax && disMax <= 29000) {
			disMax = 30000.0;
		} else if (29000 < disMax && disMax <= 33000) {
			disMax = 35000.0;
		} else if (33000 < disMax && disMax <= 38000) {
			disMax = 40000.0;
		} else if (38000 < disMax && disMax <= 43000) {
			disMax = 45000.0;
		} else if (43000 < disMax && disMax <= 48000) {
			disMax = 50000.0;
		} else if (48000 < disMax && disMax <= 94000) {
			disMax = 100000.0;
		} else if (94000 < disMax) {
			disMax = 200000.0;
		}

		mRenderer.setYAxisMax(disMax);
		mRenderer.setXLabelsColor(graph_axis_label_color);
		mRenderer.setYLabelsColor(0, graph_axis_label_color);
		// Zero numeric x labels leaves only the hour text labels added above; the y axis gets ten
		// numeric labels.
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(10);
		mRenderer.setShowAxes(false);
		mRenderer.setXLabelsAlign(Align.CENTER);
		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setYLabelsPadding(5);
		if(mResolutionX< 1000){
			mRenderer.setYLabelsVerticalPadding(-5);
		}else{
			mRenderer.setYLabelsVerticalPadding(-10);
		}

		// Panning is horizontal only and bounded to x from -0.5 to 24.5; zoom is off so the
		// six-hour window keeps its width.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setPanLimits(new double[] { -0.5, 24.5, 0, 6000 });

		mRenderer.setZoomEnabled(false, false);
		mRenderer.setShowGrid(true);
		mRenderer.setGridColor(graph_grid_color);
		// Margins are top, left, bottom, right; the left margin widens when the ceiling is 100000
		// or 200000 so six-digit y labels fit.
		if(mResolutionX< 1000){
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{50,95,20,40});
			}else{
				mRenderer.setMargins(new int[]{50,80,20,40});
			}
		}else{
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{80,137,30,60});
			}else{
				mRenderer.setMargins(new int[]{80,120,30,60});
			}
		}
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.YELLOW);
		mRenderer.setMarginsColor(Color.rgb(255, 253, 236));

		XYSeries pDaySeries = null;
		// The dataset holds a single series; index i of the value list becomes x = i, so index 0
		// is the leading zero and index h is hour slot h.
		mDataset = new XYMultipleSeriesDataset();
		mDataset.clear();

		String title = series1;
		pDaySeries = new XYSeries(title);
		for (int i = 0; i < aWeekData.size(); i++) {
			pDaySeries.add(i, aWeekData.get(i));
		}

		mDataset.addSeries(pDaySeries);

		// mSeries and mLineChart are shared fields that every chart method replaces; the tap
		// handler reads them, so it always resolves against the chart drawn last.
		mSeries = pDaySeries;
		mLineChart = new LineChart(mDataset, mRenderer );
		mGv = new GraphicalView(this, mLineChart);

		FrameLayout fl = (FrameLayout) findViewById(R.id.day_graphics);
		// Clears the previous chart view from this tab's frame before adding the new one.
		fl.removeAllViews();
		fl.addView(mGv);

		// A touch counts as a tap only when the finger moves less than 10 px horizontally between
		// down and up. Returning false lets GraphicalView handle the event as well, so wider moves
		// still pan the chart.
		mGv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mComToast != null) {
						mComToast.cancel();
						mComToast = null;
					}
					mStartPosition = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float distance = mStartPosition - event.getX();
					float maxLength = 10;

					if (distance > maxLength || distance < -maxLength) {
						return false;
					}

					// toRealPoint(0) gives the chart coordinates of the last touch; rounding x
					// picks the nearest slot, for example 6.4 matches the point at x = 6.
					double[] datapoint = mGv.toRealPoint(0);
					for (int i = 0; i < mSeries.getItemCount(); i++) {
						double xValue = mSeries.getX(i);
						double yValue = mSeries.getY(i);
						if (Math.round(datapoint[0]) == Math.round(xValue)) {
							// Converts the data point to pixels inside the view, then adds the
							// view's global origin so the toast offsets are screen coordinates.
							double[] screenpoint = mLineChart.toScreenPoint(new double[] { xValue, yValue }, 0);
							Rect gvrect = new Rect();
							mGv.getGlobalVisibleRect(gvrect);

							boolean isReset = false;
							// For slot i the flag is read from mResetCheck[i - 1]; slots 0 and 1
							// never show the reset layout.
							if (i != 0 && i != 1) {
								if (mResetCheck[i - 1] == 1) {
									isReset = true;
								}
							}

							gvrect.left += (int) screenpoint[0];
							gvrect.top += (int) screenpoint[1];

							// Shifts the toast left and up so it sits above the point: 85 and 160
							// px on narrow screens, 155 and 300 px on wide ones. Points less than
							// 100 px from the top move up only 10 or 20 px, and the taller reset
							// layout moves a further 25 or 50 px.
							if (mResolutionX < 1000) {
								gvrect.left = gvrect.left - 85;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 10;
								} else {
									if (isReset) {
										gvrect.top = gvrect.top - 160 - 25;
									} else {
										gvrect.top = gvrect.top - 160;
									}
								}
							} else {
								gvrect.left = gvrect.left - 155;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 20;
								} else {
									if (isReset) {
										gvrect.top = gvrect.top - 300 - 50;
									} else {
										gvrect.top = gvrect.top - 300;
									}
								}
							}

							int x = (int) xValue;
							int y = (int) yValue;
							// The hour is padded to two digits for the toast, for example 7
							// becomes "07".
							String strTmpHour = x < 10 ? ("0" + x) : (String.valueOf(x));
							String strTmpCnt = String.valueOf(y);
							mComToast = new CommonToast(PedometerChartActivity.this);
							mComToast.showToast(Toast.LENGTH_SHORT, gvrect.left, gvrect.top,
									mTmpYearStr, mTmpMonthStr, mTmpDayStr, strTmpHour, strTmpCnt,
									isReset);
						}
					}
				}

				return false;
			}

		});

		// Writes the day's totals into the summary view, using the padded date so the today check
		// there can match.
		totalDataInDay(selYear, strTmpMonth, strTmpDay);
	}

	/**
	 * Sums the day's hourly rows flagged reset 1 into step, distance and calorie totals and writes
	 * them to the day summary; when the day is today, the live preference count and its derived
	 * values are added too.
	 */
	private void totalDataInDay(String selYear, String selMonth, String selDay) {
		Log.d(TAG, "date : " + selYear + selMonth + selDay);
		Cursor c = null;
		int sumCnt = 0;
		float sumDist = 0;
		int sumCalo = 0;
		String strDate = (selYear + selMonth + selDay + "01");
		GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(selYear),
				Integer.valueOf(selMonth) - 1, Integer.valueOf(selDay), 0, 0, 0);
		calendar.add(Calendar.DATE, 1);
		Date toDate = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		String toDateStr = formatter.format(toDate);
		String sql = "select * from pedometer_hour where date_hour between " + strDate + " and "
				+ toDateStr + " order by date_hour asc;";

		c = mDbHandler.selectQuery(sql);
		int mCount = c.getCount();

		if (c != null && mCount > 0) {
			if (c.moveToFirst()) {
				int icnt[] = new int[mCount];
				float ikm[] = new float[mCount];
				int ikcal[] = new int[mCount];
				int ireset[] = new int[mCount];
				int i = 0;

				do {
					icnt[i] = c.getInt(c.getColumnIndex("count"));
					ikm[i] = c.getFloat(c.getColumnIndex("km"));
					ikcal[i] = c.getInt(c.getColumnIndex("kcal"));
					ireset[i] = c.getInt(c.getColumnIndex("reset"));
					i++;
				} while (c.moveToNext());

				sumCnt = 0;
				sumDist = 0;
				sumCalo = 0;
				for (i = 0; i < mCount; i++) {
					if (ireset[i] == 1) {
						sumCnt = sumCnt + icnt[i];
						sumDist = sumDist + ikm[i];
						sumCalo = sumCalo + ikcal[i];
					}
				}
			}
		}
		c.close();
		mDbHandler.helperClose();
		
		// String equality with the padded current date, so the arguments must already be two-digit
		// padded.
		if(selYear.equals(mCurYearStr)&&selMonth.equals(mCurMonthStr)&&selDay.equals(mCurDayStr)){
			int newCnt = mPref.getInt("preference_pedometer_cnt", 0);
			float newDist = PedometerUtil.calculateDistance(newCnt, mPref);
			int newCalo = PedometerUtil.calculateCalorie(newCnt, mPref);
			sumCnt = sumCnt + newCnt;
			sumDist = sumDist + newDist;
			sumCalo = sumCalo +newCalo;
		}

		TextView sumTxt = (TextView) findViewById(R.id.daysumvalue);

		// String.format uses the default locale, so the decimal separator follows the device
		// setting.
		String sumString = "\n" + getString(R.string.pedometer_graph_step1) + sumCnt
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", sumDist)
				+ "km, " + getString(R.string.pedometer_graph_calorie) + sumCalo + "kcal";
		sumTxt.setText(getString(R.string.pedometer_graph_sum) + sumString);
	}

	/**
	 * Draws the seven-slot bar chart for the week containing the given date. getWeekValues parses
	 * the parts as integers, so it may run before padding, and it stores the week bounds that
	 * setWeekButtonVisible needs next.
	 */
	private void pedometerWeekChart(String selYear, String selMonth, String selDay) {
		ArrayList<Double> aWeekData;
		String strTmpMonth;
		String strTmpDay;
		aWeekData = getWeekValues(selYear, selMonth, selDay);

		strTmpMonth = selMonth;
		strTmpDay = selDay;

		if (Integer.parseInt(selMonth) < 10) {
			if (selMonth.length() < 2) {
				strTmpMonth = ("0" + selMonth);
			}
		}

		if (Integer.parseInt(selDay) < 10) {
			if (selDay.length() < 2) {
				strTmpDay = ("0" + selDay);
			}
		}

		// Must follow getWeekValues, because it queries relative to mStrWeekStartDate and
		// mStrWeekEndDate.
		setWeekButtonVisible(selYear, strTmpMonth, strTmpDay);
		mRenderer = new XYMultipleSeriesRenderer();

		TextView titleTxt = (TextView) findViewById(R.id.week_title_txt);
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(selYear), Integer.parseInt(strTmpMonth) - 1,
				Integer.parseInt(strTmpDay));

		String myString = selYear + getString(R.string.pedometer_year) + " " + strTmpMonth + getString(R.string.pedometer_month)
				+ " " + strTmpDay + getString(R.string.pedometer_day) + " ("
				+ strDayOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1] + ")";
		titleTxt.setText(myString);
		titleTxt.setTextSize(title_text_size);

		String series1 = getString(R.string.pedometer_per_day_of_week);
		int[] colors1 = new int[] { getResources().getColor(R.color.ThemeColor) };

		mRenderer.setLegendTextSize(legend_text_size);
		mRenderer.setShowLegend(false);

		int length = colors1.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors1[i]);
			r.setDisplayChartValues(true);
			if (mResolutionX < 1000) {
				r.setChartValuesTextSize(15);
			} else {
				r.setChartValuesTextSize(30);
			}

			mRenderer.addSeriesRenderer(r);
		}

		if (mResolutionX < 1000) {
			mRenderer.setLabelsTextSize(20);
		} else {
			mRenderer.setLabelsTextSize(40);
		}

		// The axis spans -0.5 to 6.5 so all seven bars show whole, with half a slot of space at
		// each end.
		mRenderer.setXAxisMin(-0.5);
		mRenderer.setXAxisMax(6.5);

		// Slot 0 is the first day of the week, the one with DAY_OF_WEEK 1, matching the start day
		// getWeekValues computes.
		mRenderer.addXTextLabel(0, strDayOfWeek[0]);
		mRenderer.addXTextLabel(1, strDayOfWeek[1]);
		mRenderer.addXTextLabel(2, strDayOfWeek[2]);
		mRenderer.addXTextLabel(3, strDayOfWeek[3]);
		mRenderer.addXTextLabel(4, strDayOfWeek[4]);
		mRenderer.addXTextLabel(5, strDayOfWeek[5]);
		mRenderer.addXTextLabel(6, strDayOfWeek[6]);

		mRenderer.setYAxisMin(0.0);

		int pStep = Integer
				.valueOf(mPref.getString("preference_pedometer_aim_step", "10000"));

		// For the current week the list holds only the days through today, but never fewer than
		// one, so max is defined.
		double disMax = Collections.max(aWeekData);
		if (pStep > disMax) {
			disMax = pStep;
		}

		if (disMax <= 800) {
			disMax = 1000.0;
		} else if (800 < disMax && disMax <= 1000) {
			disMax = 1200.0;
		} else if (1000 < disMax && disMax <= 1200) {
			disMax = 1400.0;
		} else if (1200 < disMax && disMax <= 1400) {
			disMax = 1600.0;
		} else if (1400 < disMax && disMax <= 1600) {
			disMax = 1800.0;
		} else if (1600 < disMax && disMax <= 1800) {
			disMax = 2000.0;
		} else if (1800 < disMax && disMax <= 2000) {
			disMax = 2500.0;
		} else if (2000 < disMax && disMax <= 4700) {
			disMax = 5000.0;
		} else if (4700 < disMax && disMax <= 9400) {
			disMax = 10000.0;
		} else if (9400 < disMax && disMax <= 10800) {
			disMax = 12000.0;
		} else if (10800 < disMax && disMax <= 13000) {
			disMax = 14000.0;
		} else if (13000 < disMax && disMax <= 15000) {
			disMax = 16000.0;
		} else if (15000 < disMax && disMax <= 17000) {
			disMax = 18000.0;
		} else if (17000 < disMax && disMax <= 19000) {
			disMax = 20000.0;
		} else if (19000 < disMax && disMax <= 24000) {
			disMax = 25000.0;
		} else if (24000 < disMax && disMax <= 29000) {
			disMax = 30000.0;
		} else if (29000 < disMax && disMax <= 33000) {
			disMax = 35000.0;
		} else if (33000 < disMax && disMax <= 38000) {
			disMax = 40000.0;
		} else if (38000 < disMax && disMax <= 43000) {
			disMax = 45000.0;
		} else if (43000 < disMax && disMax <= 48000) {
			disMax = 50000.0;
		} else if (48000 < disMax && disMax <= 94000) {
			disMax = 100000.0;
		} else if (94000 < disMax) {
			disMax = 200000.0;
		}

		mRenderer.setYAxisMax(disMax);

		mRenderer.setAxesColor(graph_axis_line_color);
		mRenderer.setLabelsColor(graph_axis_label_color);
		mRenderer.setXLabelsColor(graph_axis_label_color);
		mRenderer.setYLabelsColor(0, graph_axis_label_color);

		mRenderer.setXLabels(0);
		mRenderer.setYLabels(10);

		mRenderer.setXLabelsAlign(Align.CENTER);
		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setYLabelsPadding(5);
		mRenderer.setYLabelsVerticalPadding(-10);
		mRenderer.setPanEnabled(true, false);
		mRenderer.setPanLimits(new double[] { -0.5, 6.5, 0, 6000 });
		mRenderer.setZoomEnabled(false, false);
		if (mResolutionX < 1000) {
			mRenderer.setBarWidth(15);
		} else {
			mRenderer.setBarWidth(25);
		}
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.rgb(255, 253, 236));
		mRenderer.setGridColor(graph_grid_color);
		mRenderer.setShowGrid(true);
		mRenderer.setShowAxes(false);
		if(mResolutionX< 1000){
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{50,95,20,40});
			}else{
				mRenderer.setMargins(new int[]{50,80,20,40});
			}
		}else{
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{80,137,30,60});
			}else{
				mRenderer.setMargins(new int[]{80,120,30,60});
			}
		}
		
		XYSeries pDaySeries = null;
		mDataset = new XYMultipleSeriesDataset();

		String title = series1;
		pDaySeries = new XYSeries(title);
		for (int i = 0; i < aWeekData.size(); i++) {
			pDaySeries.add(i, aWeekData.get(i));
		}

		mDataset.addSeries(pDaySeries);
		mSeries = pDaySeries;

		// STACKED with one series draws one bar per slot.
		mBarChart = new BarChart(mDataset, mRenderer, BarChart.Type.STACKED);
		mGv = new GraphicalView(this, mBarChart);

		FrameLayout fl = (FrameLayout) findViewById(R.id.week_graphics);

		fl.removeAllViews();
		fl.addView(mGv);

		mGv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mComToast != null) {
						mComToast.cancel();
						mComToast = null;
					}
					mStartPosition = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float distance = mStartPosition - event.getX();
					float maxLength = 10;

					if (distance > maxLength || distance < -maxLength) {
						return false;
					}

					double[] datapoint = mGv.toRealPoint(0);

					for (int i = 0; i < mSeries.getItemCount(); i++) {
						double xValue = mSeries.getX(i);
						double yValue = mSeries.getY(i);
						if (Math.round(datapoint[0]) == Math.round(xValue)) {
							double[] screenpoint = mBarChart.toScreenPoint(new double[] { xValue,
									yValue }, 0);
							Rect gvrect = new Rect();
							mGv.getGlobalVisibleRect(gvrect);

							gvrect.left += (int) screenpoint[0];
							gvrect.top += (int) screenpoint[1];
							if (mResolutionX < 1000) {
								gvrect.left = gvrect.left - 85;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 10;
								} else {
									gvrect.top = gvrect.top - 160;
								}
							} else {
								gvrect.left = gvrect.left - 155;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 20;
								} else {
									gvrect.top = gvrect.top - 300;
								}
							}

							// Slot x is the week's first day plus x days.
							int x = (int) xValue;
							int y = (int) yValue;
							// GregorianCalendar is lenient by default, so a day number past the
							// month's end rolls into the next month; for example, a start on day
							// 29 of a 30-day month plus 3 slots gives day 2 of the following
							// month.
							Calendar tapped = new GregorianCalendar(Integer.parseInt(mStrWeekStartDate.substring(0, 4)),
									Integer.parseInt(mStrWeekStartDate.substring(4, 6)) - 1,
									Integer.parseInt(mStrWeekStartDate.substring(6, 8)) + x);
							// Formatting and splitting yields padded year, month and day strings
							// for the toast.
							String[] strTmpDate = new SimpleDateFormat("yyyy/MM/dd").format(tapped.getTime()).split("/");
							String strTmpCnt = String.valueOf(y);
							mComToast = new CommonToast(PedometerChartActivity.this);
							mComToast.showToast(Toast.LENGTH_SHORT, gvrect.left, gvrect.top,
									strTmpDate[0], strTmpDate[1], strTmpDate[2], null, strTmpCnt,
									false);
						}
					}
				}

				return false;
			}

		});

	}

	/**
	 * Draws the month's bar chart with one slot per day and a seven-slot visible window around the
	 * given day; getMonthValues also writes the month summary.
	 */
	private void pedometerMonthlyChart(String selYear, String selMonth, String selDay) {
		ArrayList<Double> aMonthData;
		aMonthData = getMonthValues(selYear, selMonth, selDay);

		// The SQL bounds here join selMonth as given, so it must be two digits to match stored
		// yyyyMMdd days.
		setMonthButtonVisible(selYear, selMonth);

		mRenderer = new XYMultipleSeriesRenderer();

		TextView titleTxt = (TextView) findViewById(R.id.month_title_txt);

		String myString = selYear + getString(R.string.pedometer_year) + " " + selMonth + getString(R.string.pedometer_month) + " " + selDay
				+ getString(R.string.pedometer_day);
		titleTxt.setText(myString);
		titleTxt.setTextSize(title_text_size);

		String series1 = getString(R.string.pedometer_per_day);
		int[] colors1 = new int[] { getResources().getColor(R.color.ThemeColor) };

		mRenderer.setLegendTextSize(legend_text_size);
		mRenderer.setShowLegend(false);

		int length = colors1.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors1[i]);
			r.setDisplayChartValues(true);
			if (mResolutionX < 1000) {
				r.setChartValuesTextSize(15);
			} else {
				r.setChartValuesTextSize(30);
			}

			mRenderer.addSeriesRenderer(r);
		}
		if (mResolutionX < 1000) {
			mRenderer.setLabelsTextSize(20);
		} else {
			mRenderer.setLabelsTextSize(40);
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(selYear), Integer.parseInt(selMonth) - 1, Integer.parseInt(selDay));

		// Days in the viewed month, 28 to 31; this sets the label count and the pan limit.
		int range = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Index of the opened day; index i is day i + 1.
		int today = Integer.valueOf(selDay) - 1;

		// The month chart shows seven day slots. In the first days of the month the window is
		// -0.5..6.5. Example: day 2 (index 1) gives 3 + 1 + 2 + 0.5 = 6.5.
		if (today < 3) {
			mRenderer.setXAxisMin(-0.5);
			mRenderer.setXAxisMax(3 + today + (3 - today) + 0.5);
		} else {
			int rest = range - 1 - today;
			if (rest < 3) {
				// Near the month's end, the window is anchored to the last days. Example: 30 days,
				// day 29 (index 28) gives rest 1, so the window is 22.5..29.5.
				mRenderer.setXAxisMin(today - (6 - rest) - 0.5);
				mRenderer.setXAxisMax(today + rest + 0.5);
			} else {
				// Otherwise the window centres on index today. Example: day 15 (index 14) gives
				// 10.5..17.5.
				mRenderer.setXAxisMin(today - 3 - 0.5);
				mRenderer.setXAxisMax(today + 3 + 0.5);
			}
		}

		// Slot i is labelled with day i + 1.
		for (int i = 0; i < range; i++) {
			mRenderer.addXTextLabel(i, String.valueOf(i + 1));
		}

		mRenderer.setYAxisMin(0.0);
		int pStep = Integer
				.valueOf(mPref.getString("preference_pedometer_aim_step", "10000"));

		// The list is non-empty: it holds the days through today for the current month and every
		// day otherwise.
		double disMax = Collections.max(aMonthData);
		if (pStep > disMax) {
			disMax = pStep;
		}

		if (disMax <= 800) {
			disMax = 1000.0;
		} else if (800 < disMax && disMax <= 1000) {
			disMax = 1200.0;
		} else if (1000 < disMax && disMax <= 1200) {
			disMax = 1400.0;
		} else if (1200 < disMax && disMax <= 1400) {
			disMax = 1600.0;
		} else if (1400 < disMax && disMax <= 1600) {
			disMax = 1800.0;
		} else if (1600 < disMax && disMax <= 1800) {
			disMax = 2000.0;
		} else if (1800 < disMax && disMax <= 2000) {
			disMax = 2500.0;
		} else if (2000 < disMax && disMax <= 4700) {
			disMax = 5000.0;
		} else if (4700 < disMax && disMax <= 9400) {
			disMax = 10000.0;
		} else if (9400 < disMax && disMax <= 10800) {
			disMax = 12000.0;
		} else if (10800 < disMax && disMax <= 13000) {
			disMax = 14000.0;
		} else if (13000 < disMax && disMax <= 15000) {
			disMax = 16000.0;
		} else if (15000 < disMax && disMax <= 17000) {
			disMax = 18000.0;
		} else if (17000 < disMax && disMax <= 19000) {
			disMax = 20000.0;
		} else if (19000 < disMax && disMax <= 24000) {
			disMax = 25000.0;
		} else if (24000 < disMax && disMax <= 29000) {
			disMax = 30000.0;
		} else if (29000 < disMax && disMax <= 33000) {
			disMax = 35000.0;
		} else if (33000 < disMax && disMax <= 38000) {
			disMax = 40000.0;
		} else if (38000 < disMax && disMax <= 43000) {
			disMax = 45000.0;
		} else if (43000 < disMax && disMax <= 48000) {
			disMax = 50000.0;
		} else if (48000 < disMax && disMax <= 94000) {
			disMax = 100000.0;
		} else if (94000 < disMax) {
			disMax = 200000.0;
		}

		mRenderer.setYAxisMax(disMax);

		mRenderer.setAxesColor(graph_axis_line_color);
		mRenderer.setLabelsColor(graph_axis_label_color);
		mRenderer.setXLabelsColor(graph_axis_label_color);
		mRenderer.setYLabelsColor(0, graph_axis_label_color);

		mRenderer.setXLabels(0);
		mRenderer.setYLabels(10);

		mRenderer.setXLabelsAlign(Align.CENTER);
		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setYLabelsPadding(5);
		mRenderer.setYLabelsVerticalPadding(-10);
		mRenderer.setPanEnabled(true, false);
		// Panning can reach every day slot of the month but stays horizontal.
		mRenderer.setPanLimits(new double[] { -0.5, range + 0.5, 0, 20000 });
		mRenderer.setZoomEnabled(false, false);
		if (mResolutionX < 1000) {
			mRenderer.setBarWidth(15);
		} else {
			mRenderer.setBarWidth(25);
		}
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.rgb(255, 253, 236));
		mRenderer.setGridColor(graph_grid_color);
		mRenderer.setShowGrid(true);
		mRenderer.setShowAxes(false);
		if(mResolutionX< 1000){
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{50,95,20,40});
			}else{
				mRenderer.setMargins(new int[]{50,80,20,40});
			}
		}else{
			if (disMax > 99999.0) {
				mRenderer.setMargins(new int[]{80,137,30,60});
			}else{
				mRenderer.setMargins(new int[]{80,120,30,60});
			}
		}

		XYSeries pDaySeries = null;
		mDataset = new XYMultipleSeriesDataset();

		String title = series1;
		pDaySeries = new XYSeries(title);
		for (int i = 0; i < aMonthData.size(); i++) {
			pDaySeries.add(i, aMonthData.get(i));
		}

		mDataset.addSeries(pDaySeries);
		mSeries = pDaySeries;

		mBarChart = new BarChart(mDataset, mRenderer, BarChart.Type.STACKED);
		mGv = new GraphicalView(this, mBarChart);

		FrameLayout fl = (FrameLayout) findViewById(R.id.month_graphics);
		fl.removeAllViews();
		fl.addView(mGv);

		mGv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mComToast != null) {
						mComToast.cancel();
						mComToast = null;
					}
					mStartPosition = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float distance = mStartPosition - event.getX();
					float maxLength = 10;

					if (distance > maxLength || distance < -maxLength) {
						return false;
					}

					double[] datapoint = mGv.toRealPoint(0);
					for (int i = 0; i < mSeries.getItemCount(); i++) {
						double xValue = mSeries.getX(i);
						double yValue = mSeries.getY(i);
						if (Math.round(datapoint[0]) == Math.round(xValue)) {
							double[] screenpoint = mBarChart.toScreenPoint(new double[] { xValue,
									yValue }, 0);
							Rect gvrect = new Rect();
							mGv.getGlobalVisibleRect(gvrect);

							gvrect.left += (int) screenpoint[0];
							gvrect.top += (int) screenpoint[1];
							if (mResolutionX < 1000) {
								gvrect.left = gvrect.left - 85;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 10;
								} else {
									gvrect.top = gvrect.top - 160;
								}
							} else {
								gvrect.left = gvrect.left - 155;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 20;
								} else {
									gvrect.top = gvrect.top - 300;
								}
							}

							// Slot x is day x + 1 of the month shown.
							int x = (int) xValue + 1;
							int y = (int) yValue;
							// The tapped day is padded to two digits, for example 5 becomes "05",
							// while year and month come from the chart's arguments.
							String strTmpDay = x < 10 ? ("0" + x) : (String.valueOf(x));
							String strTmpCnt = String.valueOf(y);
							mComToast = new CommonToast(PedometerChartActivity.this);
							mComToast.showToast(Toast.LENGTH_SHORT, gvrect.left, gvrect.top,
									selYear, selMonth, strTmpDay, null, strTmpCnt,
									false);
						}
					}
				}

				return false;
			}
		});
	}

	/**
	 * Draws twelve monthly bars for the given year; getYearValues also writes the year summary.
	 * selMonth sets only the visible window and decides whether the current year stops at the
	 * current month.
	 */
	private void pedometerYearlyChart(String selYear, String selMonth) {
		ArrayList<Double> aYearData = getYearValues(selYear, selMonth);

		setYearButtonVisible(selYear);

		TextView titleTxt = (TextView) findViewById(R.id.year_title_txt);
		String myString = selYear + getString(R.string.pedometer_year) + " " + selMonth + getString(R.string.pedometer_month);
		titleTxt.setText(myString);
		titleTxt.setTextSize(title_text_size);

		mRenderer = new XYMultipleSeriesRenderer();

		String series1 = getString(R.string.pedometer_per_month);
		int[] colors1 = new int[] { getResources().getColor(R.color.ThemeColor) };

		mRenderer.setLegendTextSize(legend_text_size);
		mRenderer.setShowLegend(false);

		int length = colors1.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors1[i]);
			r.setDisplayChartValues(true);
			if (mResolutionX < 1000) {
				r.setChartValuesTextSize(15);
			} else {
				r.setChartValuesTextSize(30);
			}

			mRenderer.addSeriesRenderer(r);
		}
		if (mResolutionX < 1000) {
			mRenderer.setLabelsTextSize(20);
		} else {
			mRenderer.setLabelsTextSize(40);
		}

		// Slots are zero-based while month is 1 to 12. Months 1 to 3 show -0.5 to 6.5, months 9 to
		// 12 show 5.5 to 11.5, and otherwise the window is month ± 3.5, for example month 6 shows
		// 2.5 to 9.5.
		int month = Integer.valueOf(selMonth);

		if (month < 4) {
			mRenderer.setXAxisMin(-0.5);
			mRenderer.setXAxisMax(6 + 0.5);
		} else {
			int rest = 12 - month;
			if (rest < 4) {
				mRenderer.setXAxisMin(12 - 7 + 0.5);
				mRenderer.setXAxisMax(11 + 0.5);
			} else {
				mRenderer.setXAxisMin(month - 3.5);
				mRenderer.setXAxisMax(month + 3.5);
			}
		}

		for (int i = 0; i < 12; i++) {
			mRenderer.addXTextLabel(i, String.valueOf("" + (i + 1)));
		}

		mRenderer.setYAxisMin(0.0);

		// The year ceiling ignores the daily goal and uses its own ladder; for example, a best
		// month of 250000 falls in 230000 to 280000 and gives 300000.
		double disMax = Collections.max(aYearData);
		if (disMax < 95000) {
			disMax = 100000;
		} else if (disMax <= 180000) {
			disMax = 200000;
		} else if (disMax <= 230000) {
			disMax = 250000;
		} else if (disMax <= 280000) {
			disMax = 300000;
		} else if (disMax <= 330000) {
			disMax = 350000;
		} else if (disMax <= 380000) {
			disMax = 400000;
		} else if (disMax <= 430000) {
			disMax = 450000;
		} else if (disMax <= 480000) {
			disMax = 500000;
		} else if (disMax <= 570000) {
			disMax = 600000;
		} else if (disMax <= 670000) {
			disMax = 700000;
		} else if (disMax <= 770000) {
			disMax = 800000;
		} else if (disMax <= 860000) {
			disMax = 900000;
		} else if (disMax <= 960000) {
			disMax = 1000000;
		} else if (disMax <= 1060000) {
			disMax = 1200000;
		} else {
			disMax = 2000000;
		}

		mRenderer.setYAxisMax(disMax);

		mRenderer.setAxesColor(graph_axis_line_color);
		mRenderer.setLabelsColor(graph_axis_label_color);
		mRenderer.setXLabelsColor(graph_axis_label_color);
		mRenderer.setYLabelsColor(0, graph_axis_label_color);

		mRenderer.setXLabels(0);
		mRenderer.setShowAxes(false);
		mRenderer.setYLabels(10);

		mRenderer.setXLabelsAlign(Align.CENTER);
		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setYLabelsPadding(5);
		mRenderer.setYLabelsVerticalPadding(-10);
		mRenderer.setPanEnabled(true, false);
		// The y pan limit uses the ceiling just computed, unlike the fixed values in the other
		// charts.
		mRenderer.setPanLimits(new double[] { -0.5, 12 - 0.5, 0, disMax });
		mRenderer.setZoomEnabled(false, false);
		if (mResolutionX < 1000) {
			mRenderer.setBarWidth(15);
		} else {
			mRenderer.setBarWidth(25);
		}
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setMarginsColor(Color.rgb(255, 253, 236));
		mRenderer.setGridColor(graph_grid_color);
		mRenderer.setShowGrid(true);
		
		if(mResolutionX< 1000){
			// Widens the left margin once the ceiling reaches 1000000 so seven-digit labels fit.
			if (disMax > 999999.0) {
				mRenderer.setMargins(new int[]{50,85,20,40});
			}else{
				mRenderer.setMargins(new int[]{50,80,20,40});
			}
		}else{
			if (disMax > 999999.0) {
				mRenderer.setMargins(new int[]{80,160,30,60});
			}else{
				mRenderer.setMargins(new int[]{80,140,30,60});
			}
		}

		XYSeries pDaySeries = null;
		mDataset = new XYMultipleSeriesDataset();

		String title = series1;
		pDaySeries = new XYSeries(title);
		for (int i = 0; i < aYearData.size(); i++) {
			pDaySeries.add(i, aYearData.get(i));
		}

		mDataset.addSeries(pDaySeries);
		mSeries = pDaySeries;

		mBarChart = new BarChart(mDataset, mRenderer, BarChart.Type.STACKED);
		mGv = new GraphicalView(this, mBarChart);

		FrameLayout fl = (FrameLayout) findViewById(R.id.year_graphics);
		fl.removeAllViews();
		fl.addView(mGv);

		mGv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mComToast != null) {
						mComToast.cancel();
						mComToast = null;
					}
					mStartPosition = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float distance = mStartPosition - event.getX();
					float maxLength = 10;

					if (distance > maxLength || distance < -maxLength) {
						return false;
					}

					double[] datapoint = mGv.toRealPoint(0);
					for (int i = 0; i < mSeries.getItemCount(); i++) {
						double xValue = mSeries.getX(i);
						double yValue = mSeries.getY(i);
						if (Math.round(datapoint[0]) == Math.round(xValue)) {
							double[] screenpoint = mBarChart.toScreenPoint(new double[] { xValue,
									yValue }, 0);
							Rect gvrect = new Rect();
							mGv.getGlobalVisibleRect(gvrect);

							gvrect.left += (int) screenpoint[0];
							gvrect.top += (int) screenpoint[1];
							if (mResolutionX < 1000) {
								gvrect.left = gvrect.left - 85;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 10;
								} else {
									gvrect.top = gvrect.top - 160;
								}
							} else {
								gvrect.left = gvrect.left - 155;
								if (screenpoint[1] < 100) {
									gvrect.top = gvrect.top - 20;
								} else {
									gvrect.top = gvrect.top - 300;
								}
							}

							// Slot x is month x + 1 of the year shown.
							int x = (int) xValue + 1;
							int y = (int) yValue;
							// The tapped month is padded to two digits; day and hour are null, so
							// the toast shows year/month only.
							String strTmpMonth = x < 10 ? ("0" + x) : (String.valueOf(x));
							String strTmpCnt = String.valueOf(y);
							mComToast = new CommonToast(PedometerChartActivity.this);
							mComToast.showToast(Toast.LENGTH_SHORT, gvrect.left, gvrect.top,
									selYear, strTmpMonth, null, null, strTmpCnt,
									false);
						}
					}
				}

				return false;
			}
		});

	}

	/**
	 * Each arrow redraws its own tab for the neighbour date stored by the last set*ButtonVisible
	 * call. The day arrows also choose the hour window: 25 opens the previous day on its last
	 * hours and 1 opens the next day on its first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day_leftarrow_btn:
			pedometerDayChart(mPreviousYear, mPreviousMonth, mPreviousDay, 25);
			break;
		case R.id.day_rightarrow_btn:
			pedometerDayChart(mNextYear, mNextMonth, mNextDay, 1);
			break;
		case R.id.week_leftarrow_btn:
			pedometerWeekChart(mPreviousYear, mPreviousMonth, mPreviousDay);
			break;
		case R.id.week_rightarrow_btn:
			pedometerWeekChart(mNextYear, mNextMonth, mNextDay);
			break;
		case R.id.month_leftarrow_btn:
			pedometerMonthlyChart(mPreviousYear, mPreviousMonth, mPreviousDay);
			break;
		case R.id.month_rightarrow_btn:
			pedometerMonthlyChart(mNextYear, mNextMonth, mNextDay);
			break;
		case R.id.year_leftarrow_btn:
			pedometerYearlyChart(mPreviousYear, mPreviousMonth);
			break;
		case R.id.year_rightarrow_btn:
			pedometerYearlyChart(mNextYear, mNextMonth);
			break;
		}
	}

	/**
	 * Builds the day chart's values: index 0 is a fixed 0.0 and index h is hour slot h, where a
	 * stored hour 00 counts as 24. Hours missing between rows repeat the previous row's count, or
	 * 0 when that row had reset 1. For today the list ends near the current hour with the live
	 * preference count, and mResetCheck is refilled along the way.
	 */
	private ArrayList<Double> getDayValues(String selYear, String selMonth, String selDay) {
		ArrayList<Double> dayValues = new ArrayList<Double>();
		Cursor c = null;
		boolean isToday = false;

		if (selYear.equals(mCurYearStr) && selMonth.equals(mCurMonthStr)
				&& selDay.equals(mCurDayStr)) {
			isToday = true;
		} else {
			isToday = false;
		}

		// Reset flags for slots 0 to 24, starting at 0 on each call.
		mResetCheck = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0 };
		dayValues.add(0.0);

		// Same hour range as getTodayData: hour 01 of the day through hour 00 of the next day.
		String strDate = (selYear + selMonth + selDay + "01");

		GregorianCalendar calendar = new GregorianCalendar(Integer.valueOf(selYear),
				Integer.valueOf(selMonth) - 1, Integer.valueOf(selDay), 0, 0, 0);
		calendar.add(Calendar.DATE, 1);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");

		String toDateStr = formatter.format(calendar.getTime());

		String sql = "select * from pedometer_hour where date_hour between " + strDate + " and "
				+ toDateStr + " order by date_hour asc;";

		c = mDbHandler.selectQuery(sql);

		int curHour = mCurHour;

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int compareNext = 1;
				int curValue = 0;
				do {
					int date_hour = c.getInt(c.getColumnIndex("date_hour"));
					String dateStr = String.valueOf(date_hour);

					// date_hour is a 10-digit yyyyMMddHH number; characters 8 and 9 of its decimal
					// string are the hour.
					int hour = Integer.valueOf(dateStr.subSequence(8, 10).toString());
					int count = c.getInt(c.getColumnIndex("count"));
					int reset = c.getInt(c.getColumnIndex("reset"));

					// The next day's hour-00 row closes this day, so it goes in slot 24.
					if (hour == 0) {
						hour = 24;
					}

					// compareNext is the next slot to fill. Example: a row for hour 3 with count
					// 120 and reset 0, followed by a row for hour 6, puts 120 in slots 4 and 5.
					if (compareNext != hour) {
						for (int i = compareNext; i < hour; i++) {
							dayValues.add((double) curValue);
							compareNext++;
						}
					}

					mResetCheck[compareNext] = reset;
					// Today at hour 0, the first row's slot also carries the live count.
					if (isToday && mCurHour == 0 && compareNext == 1) {
						dayValues.add((double) count
								+ mPref.getInt("preference_pedometer_cnt", 0));
					} else if (isToday && (mCurHour == compareNext)) {
						dayValues.add((double) count);
						dayValues.add((double) mPref.getInt("preference_pedometer_cnt",
								0));
						compareNext++;

					} else {
						dayValues.add((double) count);
					}

					// The count carried into later gaps; a reset row carries 0 instead.
					curValue = (reset == 1) ? 0 : count;
					compareNext++;
				} while (c.moveToNext());

				// Fills slots after the last row: for today up to the current hour, the last of
				// them taking the live count; for other days through 24 with the carried value.
				if (compareNext <= 24) {
					if (isToday) {
						for (int i = compareNext; i <= curHour; i++) {
							if (i < curHour) {
								dayValues.add((double) curValue);
							} else {
								dayValues
										.add((double) mPref
												.getInt("preference_pedometer_cnt", 0));
							}
						}
					} else {
						for (int i = compareNext; i <= 24; i++) {
							dayValues.add((double) curValue);
						}
					}
				}
			}
		} else {
			// c has no result.
			if (isToday) {
				// With no rows for today, slots before the current hour are 0 and the next slot
				// holds mTodayCnt. Example: hour 3 gives [0, 0, 0, 0, total], and at hour 0 the
				// total goes in slot 1.
				if (mCurHour == 0) {
					dayValues.add((double) mTodayCnt);
				} else {
					for (int i = 1; i <= curHour; i++) {
						if (i == curHour) {
							dayValues.add(0.0);
							dayValues.add((double) mTodayCnt);
							i++;
						} else {
							dayValues.add(0.0);
						}
					}
				}
			} else {
				// A past day without rows gets 24 zero slots after the leading 0.0.
				for (int i = 1; i <= 24; i++) {
					dayValues.add(0.0);
				}
			}
		}

		c.close();
		mDbHandler.helperClose();
		return dayValues;

	}

	/**
	 * Finds the week from DAY_OF_WEEK 1 to 7 that contains the date, reads its pedometer_day rows
	 * into seven slots and stores the week bounds. It writes totals and seven-day averages to the
	 * week summary and returns all seven counts, or for the current week only the days through
	 * today with the live total in today's slot.
	 */
	private ArrayList<Double> getWeekValues(String selYear, String selMonth, String selDay) {
		ArrayList<Double> weekValues = new ArrayList<Double>();

		int currentYear = 0;
		int currentMonth = 0;
		int currentDay = 0;
		int nextYear = 0;
		int nextMonth = 0;

		int startDay = 0;
		int endDay = 0;

		int monthMaxCurrent = 0;
		int monthMaxPrevious = 0;

		int recyclePreviousDate = 0;


		currentYear = Integer.parseInt(selYear);
		currentMonth = Integer.parseInt(selMonth);
		currentDay = Integer.parseInt(selDay);
		nextYear = currentYear;
		nextMonth = currentMonth;

		Calendar cal = Calendar.getInstance();
		// The length of the viewed month bounds the forward rollover; the previous month's length,
		// December of the prior year for January, bounds the backward one.
		cal.set(currentYear, currentMonth - 1, 1, 0, 0, 0);
		monthMaxCurrent = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (currentMonth <= 1) {
			cal.set(currentYear - 1, 11, 1, 0, 0, 0);
			monthMaxPrevious = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			cal.set(currentYear, currentMonth - 2, 1, 0, 0, 0);
			monthMaxPrevious = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		cal.set(currentYear, currentMonth - 1, currentDay, 0, 0, 0);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		// Example: day 3 with DAY_OF_WEEK 4 gives startDay 0 and endDay 6, so the week starts on
		// the previous month's last day.
		startDay = currentDay - (dayOfWeek - 1);
		endDay = currentDay + (7 - dayOfWeek);

		// startDay 0 becomes that month's last day, for example 31, and the month steps back,
		// wrapping January to December of the prior year.
		if (startDay < 1) {

			if (currentMonth <= 1) {
				currentYear--;
			}
			startDay = monthMaxPrevious + startDay;
			currentMonth = (currentMonth <= 1) ? 12 : currentMonth - 1;

		}

		// A seven-day span cannot cross both ends of a month, so at most one of these adjustments
		// runs. Example: day 30 of a 30-day month with DAY_OF_WEEK 2 gives endDay 35, which
		// becomes day 5 of the next month.
		if (endDay > monthMaxCurrent) {
			if (currentMonth >= 12) {
				nextYear = currentYear + 1;
			}
			recyclePreviousDate = endDay - monthMaxCurrent;
			endDay = recyclePreviousDate;
			nextMonth = (currentMonth >= 12) ? 1 : ++nextMonth;
		}

		String startDate = "";
		String endDate = "";

		// Builds 8-digit yyyyMMdd strings, adding a zero before month and day values below 10.
		if (startDay < 10) {
			if (currentMonth < 10) {
				startDate = Integer.toString(currentYear) + "0" + Integer.toString(currentMonth)
						+ "0" + Integer.toString(startDay);
			} else {
				startDate = Integer.toString(currentYear) + Integer.toString(currentMonth) + "0"
						+ Integer.toString(startDay);
			}
		} else {
			if (currentMonth < 10) {
				startDate = Integer.toString(currentYear) + "0" + Integer.toString(currentMonth)
						+ Integer.toString(startDay);
			} else {
				startDate = Integer.toString(currentYear) + Integer.toString(currentMonth)
						+ Integer.toString(startDay);
			}
		}

		if (endDay < 10) {
			if (nextMonth < 10) {
				endDate = Integer.toString(nextYear) + "0" + Integer.toString(nextMonth) + "0"
						+ Integer.toString(endDay);
			} else {
				endDate = Integer.toString(nextYear) + Integer.toString(nextMonth) + "0"
						+ Integer.toString(endDay);
			}
		} else {
			if (nextMonth < 10) {
				endDate = Integer.toString(nextYear) + "0" + Integer.toString(nextMonth)
						+ Integer.toString(endDay);
			} else {
				endDate = Integer.toString(nextYear) + Integer.toString(nextMonth)
						+ Integer.toString(endDay);
			}
		}

		mStrWeekStartDate = startDate;
		mStrWeekEndDate = endDate;

		Cursor c = null;
		int count[] = null;
		float km[] = null;
		int kcal[] = null;
		int rCnt = 0;
		int sumCnt = 0;
		float sumKm = 0;
		int sumKcal = 0;

		// Both bounds are included, so the query returns up to seven day rows in ascending order.
		String sql = "select * from pedometer_day where day between " + startDate + " and "
				+ endDate + " order by day asc;";
		c = mDbHandler.selectQuery(sql);
		// cal walks forward from the week's first day, one slot per step, to line rows up with
		// slots.
		cal.set(currentYear, currentMonth - 1, startDay, 0, 0, 0);

		count = new int[7];
		km = new float[7];
		kcal = new int[7];
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int day;
				int i = 0;
				sumCnt = 0;
				sumKm = 0;
				sumKcal = 0;
				do {
					day = c.getInt(c.getColumnIndex("day"));
					int lCount = c.getInt(c.getColumnIndex("count"));
					float lKm = c.getFloat(c.getColumnIndex("km"));
					int lKcal = c.getInt(c.getColumnIndex("kcal"));
					sumKcal += lKcal;
					sumCnt += lCount;
					sumKm += lKm;
					// Days without a record are charted as zero; a row past the last slot is skipped
					boolean matched = true;
					// Because rows arrive in ascending day order, cal only moves forward and each
					// slot is checked once.
					while (day != Integer.valueOf(cal.get(Calendar.YEAR) + ""
							+ (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1))
							+ (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH)))) {
						count[i] = 0;
						km[i] = 0;
						kcal[i] = 0;
						i++;
						cal.add(Calendar.DATE, 1);
						if (i >= 7) {
							matched = false;
							break;
						}
					}
					if (matched) {
						count[i] = lCount;
						km[i] = lKm;
						kcal[i] = lKcal;
						i++;
						cal.add(Calendar.DATE, 1);
					}
				} while (c.moveToNext());
				// Slots after the last matched row stay 0.
				rCnt = i;
				for (i = rCnt; i < 7; i++) {
					count[i] = 0;
					km[i] = 0;
					kcal[i] = 0;
				}
			}
		} else {
			rCnt = 7;
			for (int i = 0; i < rCnt; i++) {
				count[i] = 0;
				km[i] = 0;
				kcal[i] = 0;
			}
		}
		c.close();
		mDbHandler.helperClose();

		String today = mCurYearStr + mCurMonthStr + mCurDayStr;
		// All three strings are 8-digit yyyyMMdd, so string order equals date order. In the
		// current week, today's slot is replaced by the live total and the sums shift by the
		// difference; for example, a stored 3000 and a total of 3500 add 500.
		if (startDate.compareTo(today) <= 0 && today.compareTo(endDate) <= 0) {
			sumCnt = sumCnt + (mTodayCnt - count[mCurDayOfWeek - 1]);
			sumKm = sumKm + (mTodayDist - km[mCurDayOfWeek - 1]);
			sumKcal = sumKcal + (mTodayCalo - kcal[mCurDayOfWeek - 1]);
			count[mCurDayOfWeek - 1] = count[mCurDayOfWeek - 1] + (mTodayCnt - count[mCurDayOfWeek - 1]);
			for (int i = 0; i < mCurDayOfWeek; i++) {
				weekValues.add((double) count[i]);
			}
		} else {
			for (int i = 0; i < 7; i++) {
				weekValues.add((double) count[i]);
			}
		}

		// Averages always divide by 7; steps and calories use integer division, so 10000 steps
		// give 1428.
		float average_km = sumKm / 7;
		TextView sumTxt = (TextView) findViewById(R.id.weeksumvalue);
		if (mResolutionX < 1000) {
			sumTxt.setTextSize(11);
		}
		String sumString = getString(R.string.pedometer_graph_sum) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", sumKm) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal + "kcal\n"
				+ getString(R.string.pedometer_graph_average) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt / 7
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", average_km) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal / 7 + "kcal";

		sumTxt.setText(sumString);

		return weekValues;
	}

	/**
	 * Reads the month's pedometer_day rows into one slot per day, writes totals and per-day
	 * averages to the month summary, and returns every day's count, or for the current month only
	 * the days through today with the live total in today's slot.
	 */
	private ArrayList<Double> getMonthValues(String selYear, String selMonth, String selDay) {
		ArrayList<Double> monthValues = new ArrayList<Double>();

		Cursor c = null;


		// Both bounds join selMonth as given, and the end bound appends the month's length (28 to
		// 31, always two digits).
		String strDate = (selYear + selMonth + "01");

		Calendar cal = Calendar.getInstance();
		cal.set(Integer.valueOf(selYear), Integer.valueOf(selMonth) - 1, 1, 0, 0, 0);
		int toDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		String endDate = (selYear + selMonth + toDay);

		String sql = "select * from pedometer_day where day between " + strDate + " and " + endDate
				+ " order by day asc;";
		c = mDbHandler.selectQuery(sql);

		// Java zero-fills new arrays, so every day without a matched row stays 0 even where no
		// explicit reset runs.
		int[] count = new int[toDay];
		float[] km = new float[toDay];
		int[] kcal = new int[toDay];

		int sumCnt = 0;
		float sumKm = 0;
		int sumKcal = 0;

		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int day, i = 0;
				do {
					day = c.getInt(c.getColumnIndex("day"));
					int lCount = c.getInt(c.getColumnIndex("count"));
					float lKm = c.getFloat(c.getColumnIndex("km"));
					int lKcal = c.getInt(c.getColumnIndex("kcal"));
					sumKcal += lKcal;
					sumCnt += lCount;
					sumKm += lKm;
					// Days without a record are charted as zero; a row past the last slot is skipped
					boolean matched = true;
					while (day != Integer.valueOf(cal.get(Calendar.YEAR) + ""
							+ (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1))
							+ (cal.get(Calendar.DATE) < 10 ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE)))) {
						count[i] = 0;
						km[i] = 0;
						kcal[i] = 0;
						i++;
						cal.add(Calendar.DATE, 1);
						if (i >= toDay) {
							matched = false;
							break;
						}
					}
					if (matched) {
						count[i] = lCount;
						km[i] = lKm;
						kcal[i] = lKcal;
						i++;
						cal.add(Calendar.DATE, 1);
					}
				} while (c.moveToNext());

				if (i < toDay) {
					for (i = i; i < toDay; i++) {
						count[i] = 0;
						km[i] = 0;
						kcal[i] = 0;
					}
				}


			}
		} else {
			for (int i = 0; i < toDay; i++) {
				count[0] = 0;
				km[0] = 0;
				kcal[0] = 0;
			}
		}

		c.close();
		mDbHandler.helperClose();
		// For the current month, slot mCurDay - 1 is today and its stored values give way to the
		// live totals.
		if (selYear.equals(mCurYearStr) && selMonth.equals(mCurMonthStr)) {
			sumCnt = sumCnt + (mTodayCnt - count[mCurDay - 1]);
			sumKm = sumKm + (mTodayDist - km[mCurDay - 1]);
			sumKcal = sumKcal + (mTodayCalo - kcal[mCurDay - 1]);
			count[mCurDay - 1] = count[mCurDay - 1] + (mTodayCnt - count[mCurDay - 1]);
			for (int i = 0; i < mCurDay; i++) {
				monthValues.add((double) count[i]);
			}
		} else {
			for (int i = 0; i < count.length; i++) {
				monthValues.add((double) count[i]);
			}
		}

		// Averages divide by the full month length even when only part of it has passed.
		float average_km = sumKm / toDay;
		TextView sumTxt = (TextView) findViewById(R.id.monthsumvalue);
		if (mResolutionX < 1000) {
			sumTxt.setTextSize(11);
		}
		String sumString = getString(R.string.pedometer_graph_sum) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", sumKm) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal + "kcal\n"
				+ getString(R.string.pedometer_graph_average) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt / toDay
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", average_km) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal / toDay + "kcal";

		sumTxt.setText(sumString);

		return monthValues;
	}

	/**
	 * For each month it queries that month's day rows, fills per-day slots and sums them into one
	 * total per month, adding to the year sums as it goes. Viewing the current year with the
	 * current month stops the loop at that month, whose total uses the live figures for today.
	 */
	private ArrayList<Double> getYearValues(String selYear, String selMonth) {
		Cursor c = null;
		int ilastMonth = 12;
		Log.d(TAG, "getYearValues()");
		ArrayList<Double> yearValues = new ArrayList<Double>();
		if (selYear.equals(mCurYearStr) && selMonth.equals(mCurMonthStr)) {
			ilastMonth = Integer.valueOf(selMonth);
		}

		int sumCnt = 0;
		float sumKm = 0;
		int sumKcal = 0;

		for (int i = 0; i < ilastMonth; i++) {
			int month = i + 1;
			// Month numbers below 10 get a leading zero so the bounds are 8-digit yyyyMMdd.
			String strDate = (month < 10) ? (selYear + "0" + month + "01") : (selYear + month
					+ "01");

			Calendar cal = Calendar.getInstance();
			cal.set(Integer.valueOf(selYear), i, 1, 0, 0, 0);
			int toDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			String endDate = (month < 10) ? (selYear + "0" + month + toDay) : (selYear + month
					+ toDay);

			String sql = "select * from pedometer_day where day between " + strDate + " and "
					+ endDate + " order by day asc;";
			c = mDbHandler.selectQuery(sql);

			// Zero-filled by Java, so days without a matched row add nothing to the month.
			int[] count = new int[toDay];
			float[] km = new float[toDay];
			int[] kcal = new int[toDay];

			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {

					int day;
					int cnt = 0;
					float lKm = 0;
					int lKcal = 0;
					int j = 0;
					do {
						day = c.getInt(c.getColumnIndex("day"));
						cnt = c.getInt(c.getColumnIndex("count"));
						lKm = c.getFloat(c.getColumnIndex("km"));
						lKcal = c.getInt(c.getColumnIndex("kcal"));
						// Days without a record are charted as zero; a row past the last slot is skipped
						boolean matched = true;
						while (day != Integer.valueOf(cal.get(Calendar.YEAR) + ""
								+ (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1))
								+ (cal.get(Calendar.DATE) < 10 ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE)))) {
							count[j] = 0;
							km[j] = 0;
							kcal[j] = 0;
							j++;
							cal.add(Calendar.DATE, 1);
							if (j >= toDay) {
								matched = false;
								break;
							}
						}
						if (matched) {
							count[j] = cnt;
							km[j] = lKm;
							kcal[j] = lKcal;
							j++;
							cal.add(Calendar.DATE, 1);
						}
					} while (c.moveToNext());

					if (j < toDay) {
						for (j = j; j < toDay; j++) {
							count[j] = 0;
							km[j] = 0;
							kcal[j] = 0;
						}
					}

					
				}
			} else {
				for (int k = 0; k < toDay; k++) {
					count[0] = 0;
					km[0] = 0;
					kcal[0] = 0;
				}

			}

			c.close();
			mDbHandler.helperClose();

			int monthCnt = 0;
			float monthKm = 0;
			int monthKcal = 0;

			// Sums the days through today, then swaps today's stored values for the live totals.
			if (selYear.equals(mCurYearStr) && month == mCurMonth) {
				for (int j = 0; j < mCurDay; j++) {
					monthCnt = monthCnt + count[j];
					monthKm = monthKm + km[j];
					monthKcal = monthKcal + kcal[j];
				}
				monthCnt = monthCnt + (mTodayCnt - count[mCurDay - 1]);
				sumCnt = sumCnt + monthCnt;
				monthKm = monthKm + (mTodayDist - km[mCurDay - 1]);
				sumKm = sumKm + monthKm;
				monthKcal = monthKcal + (mTodayCalo - kcal[mCurDay - 1]);
				sumKcal = sumKcal + monthKcal;
			} else {
				for (int j = 0; j < count.length; j++) {
					monthCnt = monthCnt + count[j];
					monthKm = monthKm + km[j];
					monthKcal = monthKcal + kcal[j];
				}
				sumCnt = sumCnt + monthCnt;
				sumKm = sumKm + monthKm;
				sumKcal = sumKcal + monthKcal;
			}
			// One value per month handled, so the list holds ilastMonth entries, at least one.
			yearValues.add((double) monthCnt);
		}

		// Averages divide by 12 whether or not the year is complete.
		float average_km = sumKm / 12;
		TextView sumTxt = (TextView) findViewById(R.id.yearsumvalue);
		if (mResolutionX < 1000) {
			sumTxt.setTextSize(11);
		}
		String sumString = getString(R.string.pedometer_graph_sum) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", sumKm) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal + "kcal\n"
				+ getString(R.string.pedometer_graph_average) + "\n"
				+ getString(R.string.pedometer_graph_step1) + sumCnt / 12
				+ getString(R.string.pedometer_graph_step2) + ", "
				+ getString(R.string.pedometer_graph_distance)
				+ String.format("%.2f", average_km) + "km, "
				+ getString(R.string.pedometer_graph_calorie) + sumKcal / 12 + "kcal";

		sumTxt.setText(sumString);

		return yearValues;
	}

	/**
	 * Sets the day arrows: the left target is the latest hourly row dated before the day, the
	 * right target the earliest row after it. With no later row, the right arrow still leads to
	 * today when the day lies before the creation moment.
	 */
	private void setButtonVisible(String selYear, String selMonth, String selDay) {
		String sql;
		Cursor c = null;
		Calendar cal = Calendar.getInstance();

		String dateStr = selYear + selMonth + selDay;

		// substr takes the first 8 characters of date_hour, the yyyyMMdd part, and compares them
		// with the quoted date string.
		sql = "select * from pedometer_hour where substr(date_hour, 1,8) < '" + dateStr
				+ "' order by date_hour desc";
		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() > 0) {
			day_btnLeftArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("date_hour"));
				// The first four characters are the year, the next two the month and the next two
				// the day, all padded.
				mPreviousYear = Integer.toString(day).substring(0, 4);
				mPreviousMonth = Integer.toString(day).substring(4, 6);
				mPreviousDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			day_btnLeftArrow.setEnabled(false);
		}
		c.close();

		sql = "select * from pedometer_hour where substr(date_hour, 1,8) > '" + dateStr
				+ "' order by date_hour asc";
		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() != 0) {
			day_btnRightArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("date_hour"));
				mNextYear = Integer.toString(day).substring(0, 4);
				mNextMonth = Integer.toString(day).substring(4, 6);
				mNextDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			cal.set(Integer.parseInt(selYear), Integer.parseInt(selMonth) - 1,
					Integer.parseInt(selDay));

			// cal keeps the current time of day, so a past date is before mCalendar while today,
			// taken later than mCalendar, is not, and the right arrow is then disabled.
			if (cal.before(mCalendar)) {
				day_btnRightArrow.setEnabled(true);
				mNextYear = Integer.toString(mCurYear);
				mNextMonth = Integer.toString(mCurMonth);
				mNextDay = Integer.toString(mCurDay);
			} else {
				day_btnRightArrow.setEnabled(false);
			}
		}
		c.close();

		mDbHandler.helperClose();
	}

	/**
	 * Sets the week arrows from the day rows outside the week just loaded: any stored day before
	 * or after it becomes the target, and pedometerWeekChart then rebuilds the week around that
	 * day.
	 */
	private void setWeekButtonVisible(String selYear, String selMonth, String selDay) {
		String sql;
		Cursor c = null;
		Calendar.getInstance();

		sql = "select * from pedometer_day where day < '" + mStrWeekStartDate
				+ "' order by day desc";
		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() != 0) {
			week_btnLeftArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));

				mPreviousYear = Integer.toString(day).substring(0, 4);
				mPreviousMonth = Integer.toString(day).substring(4, 6);
				mPreviousDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			week_btnLeftArrow.setEnabled(false);
		}
		c.close();

		sql = "select * from pedometer_day where day > '" + mStrWeekEndDate + "' order by day asc";
		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() != 0) {
			week_btnRightArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));
				mNextYear = Integer.toString(day).substring(0, 4);
				mNextMonth = Integer.toString(day).substring(4, 6);
				mNextDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			week_btnRightArrow.setEnabled(false);
		}

		c.close();
		mDbHandler.helperClose();
	}

	/**
	 * Sets the month arrows from day rows before day 01 and after the month's last day; selMonth
	 * must be two digits for the quoted bounds to match.
	 */
	private void setMonthButtonVisible(String selYear, String selMonth) {
		String sql;
		Cursor c = null;

		sql = "select * from pedometer_day where day < '" + selYear + selMonth + "01"
				+ "' order by day desc";

		c = mDbHandler.selectQuery(sql);
		if (c != null && c.getCount() != 0) {
			month_btnLeftArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));
				mPreviousYear = Integer.toString(day).substring(0, 4);
				mPreviousMonth = Integer.toString(day).substring(4, 6);
				mPreviousDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			month_btnLeftArrow.setEnabled(false);
		}
		c.close();

		Calendar cal = Calendar.getInstance();
		cal.set(Integer.valueOf(selYear), Integer.valueOf(selMonth) - 1, 1, 0, 0, 0);
		int toDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		sql = "select * from pedometer_day where day > '" + selYear + selMonth + toDay
				+ "' order by day asc";

		c = mDbHandler.selectQuery(sql);
		if (c != null && c.getCount() != 0) {
			month_btnRightArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));
				mNextYear = Integer.toString(day).substring(0, 4);
				mNextMonth = Integer.toString(day).substring(4, 6);
				mNextDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			month_btnRightArrow.setEnabled(false);
		}

		c.close();
		mDbHandler.helperClose();
	}

	/**
	 * Sets the year arrows from day rows before the year's first day and after its last day; the
	 * month of the found row later sets the visible window of the year chart.
	 */
	private void setYearButtonVisible(String selYear) {
		String sql;
		Cursor c = null;

		sql = "select * from pedometer_day where day < '" + selYear + "0101"
				+ "' order by day desc";
		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() != 0) {
			year_btnLeftArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));
				mPreviousYear = Integer.toString(day).substring(0, 4);
				mPreviousMonth = Integer.toString(day).substring(4, 6);
				mPreviousDay = Integer.toString(day).substring(6, 8);
			}
		} else {
			year_btnLeftArrow.setEnabled(false);
		}

		c.close();

		sql = "select * from pedometer_day where day > '" + selYear + "1231"
				+ "' order by day asc";

		c = mDbHandler.selectQuery(sql);

		if (c != null && c.getCount() != 0) {
			year_btnRightArrow.setEnabled(true);
			if (c.moveToFirst()) {
				int day = c.getInt(c.getColumnIndex("day"));
				mNextYear = Integer.toString(day).substring(0, 4);
				mNextMonth = Integer.toString(day).substring(4, 6);
				mNextDay = Integer.toString(day).substring(6, 8);
			}

		} else {
			year_btnRightArrow.setEnabled(false);
		}

		c.close();
		mDbHandler.helperClose();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Reached through onTouchEvent. A right-to-left fling pages the current tab to its next target
	 * and a left-to-right fling to its previous one, each only while the matching arrow is
	 * enabled. Any exception while redrawing ends the gesture without effect, and the fling is
	 * always reported as handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling drifting more than 250 px vertically is ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// mTabState picks which chart to page: 1 day, 2 week, 3 month, 4 year.
				switch (mTabState) {
				case 1:
					if (day_btnRightArrow.isEnabled()) {
						pedometerDayChart(mNextYear, mNextMonth, mNextDay, 1);
					}
					break;
				case 2:
					if (week_btnRightArrow.isEnabled()) {
						pedometerWeekChart(mNextYear, mNextMonth, mNextDay);
					}
					break;
				case 3:
					if (month_btnRightArrow.isEnabled()) {
						pedometerMonthlyChart(mNextYear, mNextMonth, mNextDay);
					}
					break;
				case 4:
					if (year_btnRightArrow.isEnabled()) {
						pedometerYearlyChart(mNextYear, mNextMonth);
					}
					break;
				default:
				}

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				switch (mTabState) {
				case 1:
					if (day_btnLeftArrow.isEnabled()) {
						// Paging back on the day tab passes 25, which opens the previous day's
						// chart on its last hours.
						pedometerDayChart(mPreviousYear, mPreviousMonth, mPreviousDay, 25);
					}
					break;
				case 2:
					if (week_btnLeftArrow.isEnabled()) {
						pedometerWeekChart(mPreviousYear, mPreviousMonth, mPreviousDay);
					}
					break;
				case 3:
					if (month_btnLeftArrow.isEnabled()) {
						pedometerMonthlyChart(mPreviousYear, mPreviousMonth, mPreviousDay);
					}
					break;
				case 4:
					if (year_btnLeftArrow.isEnabled()) {
						pedometerYearlyChart(mPreviousYear, mPreviousMonth);
					}
					break;
				default:
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the activity itself receives go to the gesture detector, which calls onFling
		// above.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * A Toast with a custom layout placed at absolute screen offsets; as an inner class it can
	 * call the activity's getString.
	 */
	public class CommonToast extends Toast {
		View v;
		Context mContext;

		public CommonToast(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * The parameter named gravity is the horizontal offset and yPad the vertical one, both
		 * measured from the top-left of the screen. A null day or hour is left out of the date.
		 */
		public void showToast(int duration, int gravity, int yPad, String year, String month,
				String day, String hour, String cnt, boolean isReset) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The plain layout leaves out a null day or hour; the reset layout always prints all
			// four date parts and adds a reset line.
			if (!isReset) {
				v = inflater.inflate(R.layout.pedometer_chart_toast, null);
				TextView time = (TextView) v.findViewById(R.id.TextViewDate);
				TextView step = (TextView) v.findViewById(R.id.TextViewCnt);
				time.setText(year + "/" + month + (day == null ? "" : "/" + day) + (hour == null ? "" : "/" + hour));
				step.setText(cnt + " "
						+ getString(R.string.pedometer_graph_toast_step));
			} else {
				v = inflater.inflate(R.layout.pedometer_chart_toast_with_reset, null);
				TextView time = (TextView) v.findViewById(R.id.TextViewDateReset);
				TextView step = (TextView) v.findViewById(R.id.TextViewCntReset);
				TextView reset = (TextView) v.findViewById(R.id.TextViewReset);
				time.setText(year + "/" + month + "/" + day + "/" + hour);
				step.setText(cnt + " "
						+ getString(R.string.pedometer_graph_toast_step));
				reset.setText(R.string.pedometer_graph_toast_reset);
			}
			// Every call replaces the toast's view and position before showing it.
			show(this, v, duration, gravity, yPad);
		}

		private void show(Toast temp, View v, int duration, int gravity, int yPad) {
			// TOP|LEFT gravity makes both offsets count from the screen's top-left, matching the
			// global coordinates the chart tap handlers compute.
			temp.setGravity(Gravity.TOP | Gravity.LEFT, gravity, yPad);
			temp.setDuration(duration);
			temp.setView(v);
			temp.show();
		}

	}

	@Override
	public void onStop() {
		// Cancels any point toast so it is not left on screen after the activity stops.
		if (mComToast != null) {
			mComToast.cancel();
			mComToast = null;
		}
		super.onStop();
	}


}

/*
 * Helpers for pedometer step storage: steps counted live are held in the "Pedometer_Pref" count,
 * converted to kilometres and kilocalories from the stride and weight settings, and moved into the
 * pedometer_hour table keyed by yyyyMMddHH integers. calculateDBbyReset flushes the preference
 * count into the current hour row and zeroes it. insertAtEveryHour writes a first row for a new
 * hour, clears the preferences at hour 00 and rebuilds the pedometer_day total from the hour rows.
 * A 3-minute repeating broadcast to BTServiceReceiver is registered here, and small lookups answer
 * questions about single hour rows. Messages can also be appended to a file when PDM_DEBUG is set.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.gt.android.BTServiceSBongo.BTServiceReceiver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PedometerUtil {
	private static final String TAG = PedometerUtil.class.getSimpleName();
	public static boolean writingOnHeadset = false;
	public static int checkPDMCnt = -1;
	/**
	 * When true, myLog also appends every message to a text file on external storage.
	 */
	public static boolean PDM_DEBUG = false;

	/*
	stride : (cm)
	*/
	
	public static float calculateDistance(int count, SharedPreferences pref) {
		// Step count to kilometres: steps times stride in centimetres, divided by 100000 cm per
		// km, rounded to two decimals; 1234 steps at the default stride 70 give 86380 cm, 0.8638
		// km, returned as 0.86. A zero count or null preferences give 0.
		if (count == 0) {
			return 0;
		}

		if (pref == null) {
			return 0;
		} else {
			float strideCountFl = Float.valueOf(count);
			
			// The stride is stored as a string, so a non-numeric value makes Float.valueOf throw
			// NumberFormatException.
			String strideStr = pref.getString("preference_pedometer_stride", "70");
			float strideFl = Float.valueOf(strideStr);

			float distanceKmFl = (strideCountFl * strideFl)
					/ 100000.0F;
			// 소수점 둘째 자리까지 반올림.
			float roundFl = (float) Math.round(distanceKmFl * 100) / 100;

			return roundFl;
		}

	}
	
	/**
	 * Kilocalories are weight in kg times 0.708 times steps, divided by 1000 and rounded; the
	 * default 65 kg and 1000 steps give 46.02, returned as 46. Zero steps return 0 before the
	 * preference is read, and a negative count is treated as one step, which at 65 kg rounds to 0.
	 */
	public static int calculateCalorie(int count, SharedPreferences pref) {
		if (count == 0) {
			return 0;
		}

		String preWeight = pref.getString("preference_pedometer_weight", "65");
		if (count <= 0) {
			count = 1;
		}
		// The weight string must hold a whole number; parseInt throws on a value such as "65.5".
		double kiloD = Integer.parseInt(preWeight);
		double stepsD = count;
		double d = (kiloD * 0.708 * stepsD)
				/ 1000.0;
		return (int) Math.round(d);
	}	

	/*
	 * 3분 단위 반복 알람이 등록되어 있지 않으면 BTServiceReceiver 로 등록.
	 */	
	public static void registerEvrey3MinuteAlarm(Context context) {
		
		Log.d(TAG , "registerEvrey3MinuteAlarm()");
		Intent intent = new Intent(context, BTServiceReceiver.class);
		intent.setAction("com.gt.android.BTServiceSBongo.Pedometer.Repeat.3Minutes");
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this checks for an
		// alarm already registered with the same receiver, action and request code 0 without
		// creating one.
		boolean alarmExist = (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
		Log.d(TAG, "is3MinuteAlarmExist : " + alarmExist);
		if (!alarmExist) {
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME counts time since boot and does not wake the device; the first
			// firing is due now and repeats every 180000 ms (3 minutes), with the system free to
			// shift the exact timing.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
					180000L, pi);
		}
	}

	public static void calculateDBbyReset(Context context) {
		// Flushes the steps held in preferences into the newest hour row or into a new one, then
		// zeroes the preference count so the same steps are not added again by readers that sum
		// both.
		Log.d(TAG, "calculateDBbyReset()");
		myLog(TAG + " calculateDBbyReset()"); 
	
		// preference 에 저장된 카운트와 데이터베이스의 카운트를 합산하여 걸음수, 거리, 칼로리 추출.
		
		int curCnt = 0;
		float curKm = 0;
		int curKcal = 0;
		
		SharedPreferences pref = context.getSharedPreferences(
				"Pedometer_Pref", Context.MODE_PRIVATE);
		int prefCount = pref.getInt(
				"preference_pedometer_cnt", 0);
		curCnt += prefCount;
		curKm += PedometerUtil.calculateDistance(prefCount, pref);
		curKcal += PedometerUtil.calculateCalorie(prefCount, pref);
		
		PedometerDBHandler dbHandler = new PedometerDBHandler(context);
		int hourDateOfDB = 0;
		float kmOfDB = 0;
		int kcalOfDB = 0;
		int countOfDB = 0;
		int resetOfDB = 0;
		
		// <1> check last DB's Time
		// <2> check current Time
		// <3> And compare time each other (if equal, do update. if not do insert)
		String strQuery = "";
		// Reads the single newest hour row through max(date_hour); on an empty table the zero
		// defaults stay, so the time comparison below fails and a new row is inserted.
		Cursor dbCursor = dbHandler.selectQuery("select * from "
				+ "pedometer_hour" + " where "
				+ "date_hour"
				+ " = (select max("
				+ "date_hour" + ") from "
				+ "pedometer_hour" + ");");
		
		myLog(TAG + " query : select * from "
				+ "pedometer_hour" + " where "
				+ "date_hour"
				+ " = (select max("
				+ "date_hour" + ") from "
				+ "pedometer_hour" + ");");

		if (dbCursor != null && dbCursor.getCount() > 0) {
			myLog(TAG + " cursor.getCount() > 0 ");
			if (dbCursor.moveToFirst()) {
				myLog(TAG + " cursor.moveToFirst()");
				hourDateOfDB = dbCursor.getInt(dbCursor
						.getColumnIndex("date_hour"));
				countOfDB = dbCursor.getInt(dbCursor
						.getColumnIndex("count"));
				kmOfDB = dbCursor.getFloat(dbCursor
						.getColumnIndex("km"));
				kcalOfDB = dbCursor.getInt(dbCursor
						.getColumnIndex("kcal"));
				resetOfDB = dbCursor.getInt(dbCursor
						.getColumnIndex("reset"));

			}
		} 
		dbCursor.close();

		String reset = String.valueOf(resetOfDB);

		Date date = new Date();
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHH");
		String dateTimeStr = simpleDate.format(date).toString();
		int currentDateH = Integer.valueOf(dateTimeStr);
		myLog(TAG + " currentDateH : " + currentDateH + ", latestDateH : " + hourDateOfDB);
		// Time 이 동일(같은 시간대 여부 값을 확인)한경우.

		if (currentDateH == hourDateOfDB) {
			// reset=1 인 경우만 DB 의 카운트를 더함.
			if (resetOfDB == 1) {
				// With 200 steps in preferences and a reset-1 row holding 300, the row becomes
				// 500; a reset-0 row's values are replaced by the preference totals rather than
				// added.
				curCnt = curCnt + countOfDB;
				curKm = curKm + kmOfDB;
				curKcal = curKcal + kcalOfDB;
			}
			
			
			// The row is marked 1 either way, so later flushes in the same hour add to it and the
			// day and today sums include it.
			reset = "1";

			strQuery = "update " + "pedometer_hour" + " set "
					+ "count" + " = "
					+ curCnt + ", "
					+ "km" + " = " + curKm
					+ ", " + "kcal" + " = "
					+ curKcal + ", "
					+ "reset" + " = "
					+ reset + " where "
					+ "date_hour" + " = "
					+ hourDateOfDB + ";";

			myLog(TAG + " update " + strQuery);
			dbHandler.executeQuery(strQuery);

		}
		// Time 이 동일하지 않은 경우. (다음시간대) 현재카운트를 새로 DB에 등록.
		else {
			// A new hour gets its own row holding just the flushed totals, flagged reset 1; on a
			// key conflict the existing row is replaced.
			strQuery = "insert or replace into "
					+ "pedometer_hour" + " values ("
					+ currentDateH + ", " + curCnt + ", " + curKm + ", "
					+ curKcal + ", 1);";
			myLog(TAG + " update " + strQuery);
			dbHandler.executeQuery(strQuery);
		}

		dbHandler.helperClose();

		// commit saves synchronously, so the zeroed count is stored before this method returns.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("preference_pedometer_cnt", 0);
		editor.commit();
		
		
	}

	/**
	 * True when a pedometer_hour row exists for the current yyyyMMddHH key.
	 */
	public static boolean checkExistCurHourCntInDB(Context context) {
		printLog(TAG, "checkExistCurTimeCntInDB()");
		String nowDateAndHourStr = curDateAndHourString();
		PedometerDBHandler dbHandler = new PedometerDBHandler(context);
		String strQuery = "select * from "
				+ "pedometer_hour"
				+ " where "
				+ "date_hour"
				+ " = " + nowDateAndHourStr + ";";
		Cursor dbCursor = dbHandler.selectQuery(strQuery);
		int cusorCnt = dbCursor.getCount();
		dbCursor.close();
		dbHandler.helperClose();
		boolean exist = false;
		printLog(TAG, "cusorCnt : " + cusorCnt);
		if(cusorCnt > 0){
			exist = true;
		}
		printLog(TAG, "exist = " + exist);
		return exist;
	}

	/*
	 *  in : Context context
	 * DB 의 Hour 테이블에 현재 시간 행을 넣고, Day 테이블에 하루 합계를 저장.
	 */	
	public static void insertAtEveryHour(Context context) {
		printLog(TAG, "insertAtEveryHour()");
		try {
			
			context.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
			SharedPreferences pref = context.getSharedPreferences("Pedometer_Pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			Date date = new Date();
			SimpleDateFormat curSdf = new SimpleDateFormat("yyyyMMddHH");
			String nowDateAndHourStr = curSdf.format(date);
			printLog(TAG, "yyyyMMddHH : " + nowDateAndHourStr);
			PedometerDBHandler dbHandler = new PedometerDBHandler(context);

			String strQuery = "select * from "
					+ "pedometer_hour"
					+ " where "
					+ "date_hour"
					+ " = " + nowDateAndHourStr + ";";

			Cursor dbCursor = dbHandler.selectQuery(strQuery);
			int cusorCnt = dbCursor.getCount();
			dbCursor.close();
			printLog(TAG, "cusorCnt : " + cusorCnt);
			// Work happens only on the first call in a given hour; once that hour's row exists,
			// later calls in the same hour have no effect.
			if(cusorCnt == 0){
				// The count is read before the midnight branch clears it, so the 00 row keeps the
				// steps taken up to midnight, flagged reset 1.
				int curCnt = pref.getInt("preference_pedometer_cnt", 0);
				float curKm = PedometerUtil.calculateDistance(curCnt, pref);
				int curKcal = PedometerUtil.calculateCalorie(curCnt, pref);
				int reset = 0;
				
				if(nowDateAndHourStr.substring(8, 10).equals("00")){
					printLog(TAG, "midnight init");
					// At hour 00 the count, start time and walking time are zeroed and the
					// 24-o'clock reset flag is set, so the new day starts from zero.
					editor.putBoolean("preference_pedometer_reset_at_24_oclock", true);
					editor.commit();
					editor.putInt("preference_pedometer_cnt",	0);
					editor.commit();
					editor.putLong("preference_pedometer_start_time", 0L);
					editor.commit();
					editor.putLong("preference_pedometer_walking_time", 0L);
					editor.commit();

					reset = 1;
				}
				
				String year = nowDateAndHourStr.substring(0, 4);
				String month = nowDateAndHourStr.substring(4, 6);
				String day = nowDateAndHourStr.substring(6, 8);
				
				/* Database Hour 테이블에 insert */
				strQuery = "insert or replace into "
						+ "pedometer_hour" + " values ("
						+ nowDateAndHourStr.substring(0, 10) + ", " + curCnt
						+ ", " + curKm + ", " + curKcal + ", " + reset + ");";
				
				dbHandler.executeQuery(strQuery);
				
				String dayDBValue = "";
				String dayStartTime = "";
				String dayEndTime = "";
				
				// At hour 00 the day being closed is the previous one, whose window runs from its
				// hour 01 through today's hour 00, the row just written; at other hours today's
				// running total covers hours 01 to 23. The calendar subtraction handles rollover,
				// so day 01 of a month goes back to the last day of the month before.
				if(nowDateAndHourStr.substring(8, 10).equals("00")){
					printLog(TAG, "midnight 2");
					
					Calendar cal = Calendar.getInstance();
					cal.clear();
					cal.set(Integer.valueOf(year) , Integer.valueOf(month)-1 , Integer.valueOf(day) , 0,0,0);
					
					cal.add(Calendar.DATE, -1);
					Date dayDate = cal.getTime();
					
					SimpleDateFormat daySdf = new SimpleDateFormat("yyyyMMdd");
					
					dayDBValue = daySdf.format(dayDate);
					
					dayStartTime = dayDBValue + "01";
					dayEndTime = year + month + day + "00";
				}else{
					dayDBValue = year + month + day;
					dayStartTime = dayDBValue + "01";
					dayEndTime = year + month + day + "23";
				}
				
				printLog(TAG, "startStr : " + dayStartTime + ", endStr : " + dayEndTime);
				
				// Rows come newest first, so index 0 below is the latest hour in the window.
				dbCursor = dbHandler.selectQuery("select * from "
						+ "pedometer_hour" 
						+ " where "
						+ "date_hour"
						+ " between " + dayStartTime + " and "
						+ dayEndTime + " order by "
						+ "date_hour" + " desc;");				
				
				cusorCnt = dbCursor.getCount();
				if(dbCursor != null && cusorCnt > 0 ){
					if(dbCursor.moveToFirst()){
						int count;
						float km;
						int kcal;
						int lastReset = 0;
						int[] counts = new int[cusorCnt];
						float[] kms = new float[cusorCnt];
						int[] kcals = new int[cusorCnt];
						int[] resets = new int[cusorCnt];
						int i = 0;
						do {
							count = dbCursor.getInt(dbCursor
									.getColumnIndex("count"));
							km = dbCursor.getFloat(dbCursor
									.getColumnIndex("km"));
							kcal = dbCursor.getInt(dbCursor
									.getColumnIndex("kcal"));
							lastReset = dbCursor.getInt(dbCursor
									.getColumnIndex("reset"));

							counts[i] = count;
							kms[i] = km;
							kcals[i] = kcal;
							resets[i] = lastReset;
							i++;

						} while (dbCursor.moveToNext());
						dbCursor.close();						
						int cntSize = i;
						int resetSum = 0;
						int countSum = 0;
						float kmSum = 0;
						int kcalSum = 0;
						for(i = 0 ; i<cntSize ; i++){
							if(resets[i] == 1){
								countSum += counts[i];
								kmSum += kms[i];
								kcalSum += kcals[i];
								resetSum += 1;		
							}
						}
						// With no reset-1 rows the day total is copied from the newest row alone;
						// otherwise only the reset-1 rows are summed, so reset-1 rows of 500 and
						// 300 plus a reset-0 row give 800.
						if(resetSum == 0){
							strQuery = "insert or replace into "	+ "pedometer_day"	+ " values ("
									+ dayDBValue + ", " + counts[0] + ", "+ kms[0] + ", " + kcals[0] + ");";
							
						}else{
							strQuery ="insert or replace into " + "pedometer_day"	+ " values ("
									+ dayDBValue + ", " + countSum + ", "+ kmSum + ", " + kcalSum + ");";
						}
						dbHandler.executeQuery(strQuery);
					}
				}else{
					dbCursor.close();
					printLog(TAG, "cusorCnt < 0");
				}
			}
			dbHandler.helperClose();
		} catch (Exception e) {
			System.out.println("DATABASE ERROR " + e);
			printLog(TAG, "DATABASE ERROR");
		}
	}

	/*
	 * description : 지정한 날짜의 다음날 0시 이전 중 가장 마지막 시간대의 걸음수를 반환.
	 */
	public static int getlastCount(Context context, String year, String month,
			String day) {
		
		printLog(TAG, "getlastCount()");
		PedometerDBHandler dbHandler = new PedometerDBHandler(context);

		// Only endTime, hour 00 of the following day, bounds the query; startTime is only logged.
		String startTime = year + month + day + "01";

		GregorianCalendar gCal = new GregorianCalendar(Integer.valueOf(year),
				Integer.valueOf(month) - 1, Integer.valueOf(day), 0, 0, 0);
		gCal.add(Calendar.DATE, 1);
		SimpleDateFormat simeDate = new SimpleDateFormat("yyyyMMddHH");
		String endTime = simeDate.format(gCal.getTime());
		printLog(TAG, "startTime : " + startTime + ", endTime : " + endTime);
		// END시간 이전 중 가장 마지막 시간의 카운트를 가져오는 쿼리.

		Cursor dbCursor = dbHandler
				.selectQuery("select * from "
						+ "pedometer_hour"
						+ " where "
						+ "date_hour"
						+ " <= " + endTime
						+ " order by "
						+ "date_hour"
						+ " desc limit 10;"); // hour DB 는
												// date_hour의
												// 마지막 정보가
												// ex) 2015080523
												// 임.
		printLog(TAG, "dbCursor.getCount() : " + dbCursor.getCount() );
		int stepCnt = 0;
		if (dbCursor != null && dbCursor.getCount() > 0) {
			if (dbCursor.moveToFirst()) {
				int endDate = dbCursor.getInt(dbCursor
						.getColumnIndex("date_hour"));
				int reset = dbCursor.getInt(dbCursor
						.getColumnIndex("reset"));
				stepCnt = dbCursor.getInt(dbCursor
						.getColumnIndex("count"));
				printLog(TAG, "hour : " + endDate + ", reset : " + reset + ", cnt : " + stepCnt);

				// A reset row returns its count only when it is exactly the following day's 00
				// row, and any other reset row gives 0; a reset-0 row returns its count as it
				// stands.
				if (reset != 0 && endDate != Integer.valueOf(endTime)) {
					stepCnt = 0;
				}	
			}
		}
		printLog(TAG, "stepCnt : " + stepCnt);
		dbCursor.close();
		dbHandler.helperClose();
		return stepCnt;
	}
	
	/**
	 * True when the table holds the hour 00 row for the given yyyyMMdd date, that is the key date
	 * + "00".
	 */
	public static boolean isCntAtMidnightInDB(Context context , String date){
		PedometerDBHandler dbHandler = new PedometerDBHandler(context);
		String midNightTime = date + "00";
		Cursor dbCursor = dbHandler.selectQuery("select "
				+ "date_hour" + " from "
				+ "pedometer_hour" + " where "
				+ "date_hour" + " = "
				+ midNightTime + ";");
		boolean isExist = false;
		if (dbCursor.getCount() > 0) {
			isExist = true;
		} else {
			isExist = false;
		}
		dbCursor.close();
		dbHandler.helperClose();
		return isExist;
	}
	

	/**
	 * Today's date as yyyyMMdd in the device's default time zone.
	 */
	public static String curDateString() {
		printLog(TAG, "curDateAndHourString()");
		String nowDateStr = "";
		Date date = new Date();
		SimpleDateFormat simeDate = new SimpleDateFormat("yyyyMMdd");
		nowDateStr = simeDate.format(date).toString();
		printLog(TAG, "nowDateStr = " + nowDateStr);
		return nowDateStr;
	}
	
	/**
	 * Current hour as yyyyMMddHH, the same key form used for pedometer_hour rows.
	 */
	public static String curDateAndHourString() {
		printLog(TAG, "curDateAndHourString()");
		String nowDateAndHourStr = "";
		Date date = new Date();
		SimpleDateFormat simeDate = new SimpleDateFormat("yyyyMMddHH");
		nowDateAndHourStr = simeDate.format(date).toString();
		printLog(TAG, "nowDateAndHourStr = " + nowDateAndHourStr);
		return nowDateAndHourStr;
	}
	
	/**
	 * Writes to logcat and, through myLog, to the log file when PDM_DEBUG is set.
	 */
	public static void printLog(String tag, String logMessage){
		Log.d(tag,logMessage);
		myLog(tag + " " + logMessage);
	}
	
	/**
	 * Appends one line "yyyy/MM/dd/HH:mm:ss, message" to Download/pedometer_log.txt under external
	 * storage, creating the file first if needed; I/O errors are ignored.
	 */
	private static void myLog(String logMessage){
		if(PDM_DEBUG){
			Date day = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
			String formatedDay =  sdf.format(day);
			String printToFile = formatedDay + ", " + logMessage;
			
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/pedometer_log.txt");
			try {
				if(!file.exists()){
					file.createNewFile();
					BufferedWriter fw = new BufferedWriter(new FileWriter(file, true));
					fw.write(printToFile);
					fw.write("\n");
					fw.flush();
					fw.close();
				}else{
					try {
						BufferedWriter fw = new BufferedWriter(new FileWriter(file, true));
						fw.write(printToFile);
						fw.write("\n");
						fw.flush();
						fw.close();
					} catch (FileNotFoundException e) {
					}
				}
			} catch (IOException e) {
			}
		}
	}
}

/*
 * List adapter that shows one row per day of pedometer totals and lets the user delete a day.
 * getView fills each row from a PedometerBean and attaches a delete button that opens a
 * confirmation dialog. Confirming works only while the SYS_Pref connection flag is set. It then
 * removes the item from the backing list and deletes that day's daily and hourly rows through
 * PedometerDBHandler; for today's row it also tells the headset to reset its count. Today's year,
 * month and day are captured once in the constructor, so the comparisons in getView use the date
 * on which the adapter was built.
 */
package com.gt.android.BTServiceSBongo.pedometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.android.BTServiceSBongo.BTServiceReceiver;
import com.gt.android.BTServiceSBongo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PedometerCustomAdapter extends BaseAdapter
{
    private static final String TAG = "PedometerCustomAdapter";
    private LayoutInflater mLayoutInflater;
    private ArrayList<PedometerBean> mArrayList;
    private int mLayout;
    private Context mContext;

    private PedometerDBHandler mDBHandler;
    private SharedPreferences mSysPref, mPref;

    private TextView mDate, mCount, mCalorie, mDistance;
    private ImageView mDelete;

    /**
     * Today's date parts with no leading zeros, in the same form strNum produces for a row's date.
     */
    String mYear, mMonth, mDay;


    public PedometerCustomAdapter(Context context, int alayout, ArrayList<PedometerBean> aarraylist)
    {
        Calendar cal = Calendar.getInstance();
        mYear = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, hence the +1: the third month gives 3.
        mMonth = String.valueOf(cal.get(Calendar.MONTH)+1);
        mDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

        mContext = context;
        mLayoutInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = alayout;
        mArrayList = aarraylist;
        mSysPref = mContext.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
        mPref = mContext.getSharedPreferences("Pedometer_Pref", Context.MODE_PRIVATE);
        mDBHandler = new PedometerDBHandler(context);
    }
    @Override
    public int getCount()
    {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the row's yyyyMMdd int, not the bean itself.
        return mArrayList.get(position).getDate();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final PedometerBean now = mArrayList.get(position);

        if (convertView == null)
        {
            // Inflated with no parent. A recycled row keeps its old views and listener, and all of
            // them are overwritten below.
            convertView = mLayoutInflater.inflate(mLayout, null);
        }

        // The date int must have exactly eight digits for these substrings to work. strNum then
        // drops leading zeros, so a month of "03" becomes "3" and matches mMonth.
        final String date = Integer.toString(now.getDate());

        final String year= strNum(date.substring(0,4));
        final String month = strNum(date.substring(4,6));
        final String day = strNum(date.substring(6,8));

        final int intDate = now.getDate();

        String count = Integer.toString(now.getCount()) + " " + mContext.getString(R.string.pedometer_day_list_step);
        String calorie = Integer.toString(now.getCalorie()) + " kcal" ;
        // String.format uses the default locale, so the decimal separator may be a comma.
        String distance = String.format("%.2f",now.getDistance()) + " km";

        mDate = (TextView) convertView.findViewById(R.id.textview_date);
        mCount = (TextView) convertView.findViewById(R.id.textview_count);
        mCalorie = (TextView) convertView.findViewById(R.id.textview_calorie);
        mDistance = (TextView) convertView.findViewById(R.id.textview_distance);

        mDelete = (ImageView)convertView.findViewById(R.id.imageview_delete);

        // A zero-step row for today gets a disabled delete button; a reused row view is enabled again.
        if(now.getCount() == 0 && year.equals(mYear) && month.equals(mMonth) && day.equals(mDay))
        {
            mDelete.setEnabled(false);
        }
        else
        {
            mDelete.setEnabled(true);
        }

        // Only the day number is shown in the row; the month appears only in the confirmation
        // message.
        mDate.setText(day+mContext.getString(R.string.pedometer_day));

        mCount.setText(count);
        mCalorie.setText(calorie);
        mDistance.setText(distance);

        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String msg = month+ mContext.getString(R.string.pedometer_month) +" " + day+ mContext.getString(R.string.pedometer_day)
                        +"\n"+ mContext.getString(R.string.pedometer_day_list_pop_delete);

                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
                AlertDialog dialog;
                alert_confirm.setMessage(msg).setPositiveButton(mContext.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The connection flag is read when OK is pressed, not when the row
                                // was drawn. Without a connection, only a toast appears and the
                                // list and database stay unchanged.
                                if (mSysPref.getBoolean("preference_sys_connected", false))
                                {
                                    // todaydelete acts only on today's row. The list item is then
                                    // removed by the position captured when this row was bound.
                                    todaydelete(intDate);
                                    mArrayList.remove(position);
                                    PedometerCustomAdapter.this.notifyDataSetChanged();

                                    // date comes from an int, so only digits go into the SQL text.
                                    String query = "delete from pedometer_day where day =" + date + ";";
                                    mDBHandler.executeQuery(query);

                                    // Hourly keys are yyyyMMddHH. The range runs from hour 01 of
                                    // this day to hour 00 of the next, and BETWEEN includes both
                                    // ends.
                                    query = date+"01";

                                    Calendar calendar = new GregorianCalendar(
                                            Integer.valueOf(year).intValue(), Integer
                                            .valueOf(month).intValue() - 1, Integer
                                            .valueOf(day).intValue(), 0, 0, 0);
                                    // The next calendar day: a day on which daylight saving time
                                    // starts or ends is not 24 hours long.
                                    calendar.add(Calendar.DATE, 1);

                                    Date nextDay = calendar.getTime();
                                    // Formats in the default time zone, the same one the
                                    // GregorianCalendar above was built in, so the next day's hour
                                    // comes out as 00.
                                    SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMddHH");
                                    String strNextDay = simpl.format(nextDay);
                                    query = query+" and "+strNextDay;

                                    query = "delete from pedometer_hour where date_hour between "+query+";";
                                    mDBHandler.executeQuery(query);
                                }
                                else
                                {
                                    PedometerUtil.printLog(TAG, "not connected !!!");
                                    Toast.makeText(mContext, mContext.getString(R.string.pairing_delete_error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton(mContext.getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                dialog = alert_confirm.create();
                dialog.show();
            }
        });

        return convertView;
    }

    // Strips leading zeros; a string of only zeros is returned unchanged.
    public String strNum(String s)
    {
        try
        {
            for (int i = 0; i < s.length(); ++i)
            {
                // Checks one character at a time; the first one that is not '0' ends the scan, and
                // the rest of the string from there is returned.
                if (s.substring(i, i + 1).indexOf("0") > -1)
                {
                    continue;
                }

                return s.substring(i);
            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            return "";
        }

        return s;
    }

    /**
     * Acts only when the given yyyyMMdd int equals today in the default time zone and SYS_Pref
     * still reports a connection. It marks a headset write in progress, clears PedometerUtil's
     * check counter and sends RSET. It then zeroes the stored count and sends GCNT.
     */
    private void todaydelete(int date)
    {
        Date dt = new Date();
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyyMMdd");
        int todayCheck = Integer.valueOf(dateForm.format(dt));

        if (date != todayCheck)
        {
            return;
        }
        PedometerUtil.printLog(TAG, "todaydelete0");
        SharedPreferences sysPref = mContext.getSharedPreferences("SYS_Pref", Context.MODE_PRIVATE);
        if (sysPref.getBoolean("preference_sys_connected", false))
        {
            PedometerUtil.writingOnHeadset = true;
            PedometerUtil.checkPDMCnt = 0;

            BTServiceReceiver receiver = new BTServiceReceiver();
            receiver.sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.Pedometer", "RSET");
            PedometerUtil.printLog(TAG, "todaydelete3  Send RSET command");

            SharedPreferences.Editor pedometerPrefEdit = mPref.edit();
            pedometerPrefEdit.putInt("preference_pedometer_cnt", 0);
            // commit writes the zero count synchronously before GCNT is sent.
            pedometerPrefEdit.commit();
            receiver.sendSPPCmd(mContext, "com.gt.android.BTServiceSBongo.Pedometer", "GCNT");
            PedometerUtil.printLog(TAG, "todaydelete3 Send GCNT !!!");

        }
    }
}

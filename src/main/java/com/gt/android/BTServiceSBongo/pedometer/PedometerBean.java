/*
 * Plain holder for one day's pedometer totals: the date as an int that the list adapter reads as
 * yyyyMMdd, plus the step count, calories and a distance the adapter shows in km.
 */
package com.gt.android.BTServiceSBongo.pedometer;

public class PedometerBean
{
    private int mDate;
    private int mCount;
    private int mCalorie;
    private float mDistance;

    public int getDate()
    {
        return mDate;
    }

    public void setDate(int mDate)
    {
        this.mDate = mDate;
    }

    public int getCount()
    {
        return mCount;
    }

    public void setCount(int mCount)
    {
        this.mCount = mCount;
    }

    public int getCalorie()
    {
        return mCalorie;
    }

    public void setCalorie(int mCalorie)
    {
        this.mCalorie = mCalorie;
    }

    public float getDistance()
    {
        return mDistance;
    }

    public void setDistance(float mDistance)
    {
        this.mDistance = mDistance;
    }
}

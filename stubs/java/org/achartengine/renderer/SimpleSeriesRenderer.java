// Stand-in for the AChartEngine charting library (org.achartengine): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mDisplayChartValues;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setChartValuesTextSize(float size) {
		mChartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}
}

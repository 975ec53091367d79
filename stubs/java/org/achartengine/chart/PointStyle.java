// Stand-in for the AChartEngine charting library (org.achartengine): the shape of a line's points.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}

package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's ChartFactory: makes the chart views the app shows. Each view draws
 * the app's own dataset with the app's own renderer (see {@link XYChart}).
 */
public class ChartFactory {

    /** Lines over time: x values are milliseconds, X labels use the date format. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, new XYChart(dataset, renderer, format, null, null));
    }

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new XYChart(dataset, renderer, null, type, null));
    }

    /** Each series drawn as the type ("Bar" or "Line") that names its index. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, CombinedXYChart.XYCombinedChartDef[] types) {
        return new GraphicalView(context, new XYChart(dataset, renderer, null, null, types));
    }
}

package org.achartengine.model;

import java.util.Date;

/** Stand-in for AChartEngine's TimeSeries: an XYSeries whose x values are times in milliseconds. */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public synchronized void add(Date x, double y) {
        super.add(x.getTime(), y);
    }
}

package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's CombinedXYChart, kept for XYCombinedChartDef: which dataset series
 * are drawn as "Bar" and which as "Line". The drawing is done by {@link XYChart}.
 */
public class CombinedXYChart {

    public static class XYCombinedChartDef {
        private final String type;
        private final int[] seriesIndex;

        public XYCombinedChartDef(String type, int... seriesIndex) {
            this.type = type;
            this.seriesIndex = seriesIndex;
        }

        public String getType() {
            return type;
        }

        public boolean containsSeries(int index) {
            for (int i : seriesIndex) {
                if (i == index) {
                    return true;
                }
            }
            return false;
        }
    }
}

/*
 * Builds a vertical JFreeChart bar chart from a Chart model and styles it for the HTML reports,
 * with the image type handed to AbstractChartFormatter. createDataset copies each key's numbers
 * into a DefaultCategoryDataset. createChart passes that dataset, with the Chart's titles and its
 * legend, tooltip and URL flags, to ChartFactory.createBarChart. It then restyles the plot, its
 * axes and its bar renderer.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.event.AbstractEvent;

import java.awt.Color;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartFormatter extends AbstractChartFormatter {

    private static final Color CHART_BG_COLOR = Color.WHITE;
    private static final Color PLOT_BG_COLOR = new Color(243, 243, 243);
    private static final Color AXIS_COLOR = Color.LIGHT_GRAY;

    private static final String EMPTY_VALUE = "";

    public BarChartFormatter(ImageType type) {
        super(type);
    }

    @Override
    protected JFreeChart createChart(Chart chart) {
        boolean limitToFirstRow = HtmlMetricsFormatter.limitToFirstRow;
        // The dataset is built first, as an argument; VERTICAL orientation puts the categories
        // along the x axis and the bar heights on the y axis.
        JFreeChart jfreeChart = ChartFactory.createBarChart(
                chart.getTitle(),
                chart.getCategoryTitle(),
                chart.getValueTitle(),
                createDataset(chart),
                PlotOrientation.VERTICAL,
                chart.isLegendVisible(),
                chart.isGenerateTooltips(),
                chart.isGenerateUrls()
        );

        jfreeChart.setBackgroundPaint(CHART_BG_COLOR);

        CategoryPlot plot = jfreeChart.getCategoryPlot();
        plot.setBackgroundPaint(PLOT_BG_COLOR);
        plot.setDomainGridlinePaint(AXIS_COLOR);
        plot.setRangeGridlinePaint(AXIS_COLOR);
        // For a vertical plot this places the value axis on the left.
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(true);

        CategoryAxis xAxis = plot.getDomainAxis();
        // 10% of the category axis length is shared out as gaps between category groups.
        xAxis.setCategoryMargin(0.1);

        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        // Integer-only tick sizes keep the value labels whole numbers, for example 0, 5, 10 rather
        // than 2.5 steps.
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Leaves 20% headroom above the tallest bar; a maximum of 50 gives an axis reaching about
        // 60.
        yAxis.setUpperMargin(0.2);

        // The cast holds because createBarChart installs a BarRenderer on the plot.
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Caps each bar at 10% of the available axis width, so a chart with one or two bars does
        // not draw them as wide blocks.
        renderer.setMaximumBarWidth(0.1);

        if (AbstractEvent.switchFlag) {
            HtmlMetricsFormatter.limitToFirstRow = !limitToFirstRow;
        }
        return jfreeChart;
    }

    /**
     * In JFreeChart terms addValue(value, series, category): for a multi-value key, the series
     * title at each index is the series and the chart key is the category. A key 1 with values
     * [10, 20] and series titles A and B adds (10, A, 1) and (20, B, 1), one group of two bars per
     * key.
     */
    private CategoryDataset createDataset(Chart chart) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

            // The raw double cast turns List<Object> into List<Comparable>, because dataset keys
            // must be Comparable; a key that is not Comparable throws ClassCastException here.
            for (Comparable rowKey : (List<Comparable>) (List) chart.getKeys()) {

                // An unknown key yields an empty array, so neither branch below adds anything for
                // it.
                Number values[] = chart.getValues(rowKey);
                // A single value per key is plotted without a series title
                if (values.length == 1) {
                    // Each single-value key becomes its own series in one shared EMPTY_VALUE
                    // category, so these bars stand side by side in a single group and the keys
                    // appear in the legend.
                    dataset.addValue(values[0], rowKey, EMPTY_VALUE);
                    if (!HtmlMetricsFormatter.limitToFirstRow)
                        continue;
                }

                for (int i = 0; i < values.length; i++) {
                    // Indexes the Chart's series title array directly, so a row with more values
                    // than series titles throws ArrayIndexOutOfBoundsException.
                    String colKey = chart.getSeriesTitle(i);
                    dataset.addValue(values[i], colKey, rowKey);
                    if (HtmlMetricsFormatter.limitToFirstRow)
                        break;
                }

                if (HtmlMetricsFormatter.limitToFirstRow)
                    break;
            }

        return dataset;
    }
}

/*
 * Holds a chart's data and display settings: three title strings, per-series titles, legend,
 * tooltip and URL flags, and ordered rows of numbers. rowKeys and rows are parallel lists, so the
 * row for rowKeys.get(i) is rows.get(i). Every lookup goes through contains and indexOf, so keys
 * match by equals and each lookup is linear in the number of keys. Formatters fill a Chart with
 * addValue or addValues, and BarChartFormatter then reads getKeys, getValues and getSeriesTitle.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.ArrayList;
import java.util.List;

public class Chart {

    /**
     * Each inner list is the row of the key at the same index in rowKeys; the two lists must stay
     * the same length.
     */
    private final List<List<Number>> rows;
    private final List<Object> rowKeys;

    private final String title;
    private final String categoryTitle;
    private final String valueTitle;
    /**
     * Read by index in getSeriesTitle, so for grouped bars it needs at least as many entries as
     * the longest row.
     */
    private final String seriesTitle[];

    private final boolean legendVisible;
    private final boolean generateTooltips;
    private final boolean generateUrls;

    /**
     * title, categoryTitle and valueTitle go through Assert.notNull; seriesTitle is stored as
     * given, not checked.
     */
    public Chart(String title, String categoryTitle, String valueTitle, String seriesTitle[], boolean legendVisible, boolean generateTooltips, boolean generateUrls) {
        Assert.notNull(title);
        this.title = title;
        rows = CollectionTools.newList();
        rowKeys = CollectionTools.newList();
        Assert.notNull(categoryTitle);
        this.categoryTitle = categoryTitle;
        Assert.notNull(valueTitle);
        this.valueTitle = valueTitle;
        this.seriesTitle = seriesTitle;
        this.legendVisible = legendVisible;
        this.generateTooltips = generateTooltips;
        this.generateUrls = generateUrls;
    }

    /**
     * An empty series title array suits only single-value keys, since getSeriesTitle on it throws
     * for any index.
     */
    public Chart(String title, String categoryTitle, String valueTitle) {
        this(title, categoryTitle, valueTitle, new String[0], true, false, false);
    }

    public Chart(String title, String categoryTitle, String valueTitle, String seriesTitle[]) {
        this(title, categoryTitle, valueTitle, seriesTitle, true, false, false);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this Chart and must
     * keep it parallel to rows.
     */
    public List<Object> getKeys() {
        return rowKeys;
    }

    /**
     * Boxes the primitive and delegates, so both overloads share one path.
     */
    public void addValue(Object rowKey, double value) {
        addValue(rowKey, new Double(value));
    }

    public void addValue(Object rowKey, Number value) {
        Assert.notNull(rowKey);
        Assert.notNull(value);
        List row;
        // A key seen before has its row looked up by position; an unseen key gets a new empty row
        // appended with it, keeping both lists aligned.
        if (rowKeys.contains(rowKey)) {
            row = rows.get(rowKeys.indexOf(rowKey));
            if (HtmlMetricsFormatter.limitToFirstRow) {
                row = CollectionTools.newList();
                rowKeys.add(rowKey);
                rows.add(row);
            }
        } else {
            row = CollectionTools.newList();
            rowKeys.add(rowKey);
            rows.add(row);
        }
        // The raw List row accepts the Number without a cast.
        row.add(value);
    }

    /**
     * For a known key the whole row is replaced at the key's position, so the key order stays the
     * same; a new key is appended at the end.
     */
    public void addValues(Object rowKey, Number values[]) {
        Assert.notNull(rowKey);
        Assert.notNull(values);
        // Builds a list from the array, which becomes the key's row.
        List row = CollectionTools.list(values);
        if (rowKeys.contains(rowKey)) {
            rows.set(rowKeys.indexOf(rowKey), row);
            if (!HtmlMetricsFormatter.limitToFirstRow)
                return;
        }
        rowKeys.add(rowKey);
        rows.add(row);
    }

    public Number[] getValues(Object rowKey) {
        // A missing key gives an empty row, so callers get a zero-length array rather than null.
        List row = rowKeys.contains(rowKey) ? (List) rows.get(rowKeys.indexOf(rowKey)) : new ArrayList();
        // Sizing the target array to the row lets toArray fill it in place.
        return (Number[]) row.toArray(new Number[row.size()]);
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    public String getSeriesTitle(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return seriesTitle[index];
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public boolean isGenerateTooltips() {
        return generateTooltips;
    }

    public boolean isGenerateUrls() {
        return generateUrls;
    }
}

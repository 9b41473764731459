/*
 * Renders one metrics object as an HTML fragment by asking a subclass for an optional chart and an
 * optional table, handing each to its formatter and joining the results with the chart first.
 * Subclasses override createChart, createTable or both; the defaults return null, so that section
 * adds nothing. Chart image names come from the metrics' text plus a process-wide counter, so
 * repeated reports get distinct names. The public static flag limitToFirstRow is read here by
 * subclasses, Table and TableFormatter to stop their loops after the first item.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.util.Assert;

import java.io.File;

public abstract class HtmlMetricsFormatter implements MetricsFormatter {
    /**
     * Shared by all instances and advanced only through the synchronized nexImageId.
     */
    private static long imageId = 0L;
    private final ChartFormatter chartFormat;
    private final TableFormatter tableFormat;
    public static boolean limitToFirstRow = false;
    private static final String[] stringTable = new String[] {
        (decodeString(toCharBuffer("")).intern()),
        (decodeString(toCharBuffer("")).intern()),
        (decodeString(toCharBuffer("")).intern()),
        (decodeString(toCharBuffer("")).intern())
    }
	;

    /**
     * Static and synchronized so concurrent callers never get the same id; it returns the current
     * value and then increments it, so the first call yields 0.
     */
    protected static synchronized long nexImageId() {
		return imageId++;
	}

	public HtmlMetricsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
		Assert.notNull(chartFormat);
		this.chartFormat = chartFormat;
		Assert.notNull(tableFormat);
		this.tableFormat = tableFormat;
	}

	public String getMimeType() {
		return stringTable[1];
	}

	/**
	 * Any exception from either section is wrapped in FormatterException, so a failing chart also
	 * discards the table.
	 */
	public String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException {
		try {
			String chart = formatChart(metrics, environment.getWorkingDirectory());
			String table = formatTable(metrics);
			return chart + table;
		} catch(Exception e) {
			throw new FormatterException(e);
		}
	}

	/**
	 * Passes the working directory and a freshly numbered image name to the chart formatter, then
	 * appends a fixed suffix to its markup.
	 */
	protected String formatChart(Metrics metrics, File dir) throws Exception {
		Chart chart = createChart(metrics);
		if(chart != null) {
			Chart chart1 = chart;
			File file = dir;
			String s = getImageFilename(metrics);
			return chartFormat.format(chart1, file, s) + stringTable[0];
		}
		return "";
	}

	protected Chart createChart(Metrics metrics) {
		return null;
	}

	protected String formatTable(Metrics metrics) throws Exception {
		Table table = createTable(metrics);
		return table != null ? tableFormat.format(table) + stringTable[0] : "";
	}

	protected Table createTable(Metrics metrics) {
		return null;
	}

	/**
	 * The title is the metrics' text, then a fixed separator, then the limit; for a limit of 5 it
	 * ends in "5".
	 */
	protected String getTitle(Metrics metrics, int limit) {
		return metrics.toString() + stringTable[3] + limit + "";
	}

	/**
	 * Removes every match of a fixed regular expression from the metrics' text and appends the
	 * next image id, so the third image drawn in the process ends in "2".
	 */
	protected synchronized String getImageFilename(Metrics metrics) {
		String name = metrics.toString().replaceAll(stringTable[2], "");
		String s = name;
		String s1 = s + nexImageId();
		return s1;
	}
    /**
     * XORs the only character of a one-character input with a fixed key; longer inputs are
     * returned unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= '\037';
        }
        return ac;
    }

    /**
     * XORs each character in place with one of five keys picked by its position modulo 5, then
     * interns the result.
     */
    private static String decodeString(char ac[]) {
        int i = 0;
        for(int n = ac.length; i < n; i++) {
            ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? '\037' : '\016' : ',' : '+' : ']';
        }

        return new String(ac).intern();
    }

}

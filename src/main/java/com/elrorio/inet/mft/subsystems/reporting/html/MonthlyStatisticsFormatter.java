/*
 * Turns a MonthlyStatistics metric into a per-period table and a matching chart of average upload
 * and download volumes. Both read the same two arrays and loop over getInnerPeriods(), numbering
 * periods from 1. The table shows each value through ByteFormat. The chart first passes both
 * arrays to FormatterTools.equalize and uses the unit it returns for the value axis.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyStatisticsFormatter extends HtmlMetricsFormatter {
    private static final String[] stringTable = new String[]{
            (decodeString(toCharBuffer("")).intern()),
            (decodeString(toCharBuffer("")).intern()),
            (decodeString(toCharBuffer("")).intern())
    }	;

    public MonthlyStatisticsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
		super(chartFormat, tableFormat);
	}

	public boolean supports(Metrics metrics) {
		return MonthlyStatistics.class.equals(metrics.getClass());
	}

	@Override
	protected Table createTable(Metrics metrics) {
		MonthlyStatistics monthly = (MonthlyStatistics)metrics;

		// One row per inner period; both average arrays must be at least this long.
		Object data[][] = new Object[monthly.getInnerPeriods()][];
		double uploads[] = monthly.getAverageUploads();
		double downloads[] = monthly.getAverageDownloads();

		for(int row = 0, periods = monthly.getInnerPeriods(); row < periods; row++) {
			// Periods are shown 1-based, so index 0 is labelled 1.
			data[row] = new Object[] {
				row + 1,
				ByteFormat.format(uploads[row]),
				ByteFormat.format(downloads[row])
			};
			// With the flag set, later entries stay null; Table's conversion also stops after the
			// first row.
			if(limitToFirstRow) break;;
		}

		String columns[] = {TITLE_MONTH, stringTable[1], stringTable[0]};
		return new Table(stringTable[2], columns, data);
	}

	@Override
	protected Chart createChart(Metrics metrics) {
		MonthlyStatistics monthly = (MonthlyStatistics)metrics;
		double uploads[] = monthly.getAverageUploads();
		double downloads[] = monthly.getAverageDownloads();

		// Both series go in together so a single unit labels the axis for uploads and downloads.
		ByteFormat.Measurement measure = FormatterTools.equalize(uploads, downloads);
		// Series names follow the same order as the values in each addValues call: uploads, then
		// downloads.
		Chart chart = new Chart(stringTable[2], TITLE_MONTH, measure.unit, new String[] {stringTable[1], stringTable[0]});
		for(int row = 0, periods = monthly.getInnerPeriods(); row < periods; row++) {
			chart.addValues(row + 1, new Number[] {uploads[row], downloads[row]});
			if(limitToFirstRow) break;
		}

		return chart;
	}
    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= '[';
        }
        return ac;
    }

    private static String decodeString(char ac[]) {
        int i = 0;
        for(int n = ac.length; i < n; i++) {
            ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? '[' : '\026' : 'T' : 'K' : ':';
        }

        return new String(ac).intern();
    }
/**
 * Shared label for the table's first column and the chart's category axis.
 */
private static final String TITLE_MONTH = (decodeString(toCharBuffer("")).intern());}

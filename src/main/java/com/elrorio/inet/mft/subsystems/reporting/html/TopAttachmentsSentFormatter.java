/*
 * Shows a TopAttachmentsSent metric as a table of up to 50 file names with counts and a chart of
 * up to 5. Both read getFilenames() in the order given and take only the leading entries, fetching
 * each count by name. Each title ends with the number of entries shown, so a list longer than five
 * gives the table and chart different titles.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;

public class TopAttachmentsSentFormatter extends HtmlMetricsFormatter {
	private static final String FILE = (decodeString(toCharBuffer("")).intern());
	private static final String COUNT = (decodeString(toCharBuffer("")).intern());
	/**
	 * The table and chart caps are independent; the chart shows only the first five names.
	 */
	private static final int MAX_TABLE_ENTRIES = 50;
	private static final int MAX_CHART_ENTRIES = 5;

	public TopAttachmentsSentFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
		super(chartFormat, tableFormat);
	}

	public boolean supports(Metrics metrics) {
		return TopAttachmentsSent.class.equals(metrics.getClass());
	}

	@Override
	protected Table createTable(Metrics metrics) {
		TopAttachmentsSent attachments = (TopAttachmentsSent)metrics;
		String filenames[] = attachments.getFilenames();
		// The smaller of the array length and 50; 8 names give 8 rows.
		int limit = filenames.length < MAX_TABLE_ENTRIES ? filenames.length : MAX_TABLE_ENTRIES;

		Object data[][] = new Object[limit][];
		for(int i = 0; i < limit; i++) {
			String filename = filenames[i];
			// The count is looked up by file name, so duplicate names repeat the same count.
			long count = attachments.getFileCount(filename);
			data[i] = new Object[] {
				filename,
				count,
				};
			if(limitToFirstRow) break;;
		}

		String[] columns = new String[] {FILE, COUNT};
		// The title carries limit, not the full name count; 200 names give a title ending in 50.
		String title = getTitle(metrics, limit);
		return new Table(title, columns, data);
	}

	@Override
	protected Chart createChart(Metrics metrics) {
		TopAttachmentsSent attachments = (TopAttachmentsSent)metrics;
		String filenames[] = attachments.getFilenames();
		// Capped at five; 2 names give two bars, 9 names give five.
		int limit = filenames.length < MAX_CHART_ENTRIES ? filenames.length : MAX_CHART_ENTRIES;

		String title = getTitle(metrics, limit);
		Chart chart = new Chart(title, FILE, COUNT);
		for(int i = 0; i < limit; i++) {
			String filename = filenames[i];
			long count = attachments.getFileCount(filename);
			// Boxed as a Long for the chart.
			chart.addValue(filename, new Long(count));
			if(limitToFirstRow) break;;
		}

		return chart;
	}
    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= '\017';
        }
        return ac;
    }

    private static String decodeString(char ac[]) {
        int i = 0;
        for(int n = ac.length; i < n; i++) {
            ac[i] ^= (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? '\017' : '\027' : 'x' : 'Z' : 'w';
        }

        return new String(ac).intern();
    }
}
